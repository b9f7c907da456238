package app.dialog

import android.os.Parcel
import android.util.SparseIntArray
import java.util.Date

/**
 * Reads date from a parcel, has knowledge how it was serialized
 * @return reconstructed date or null if epoch time was <= 0
 */
fun Parcel.readDate(): Date? {
	val time = readLong()
	// writeDate stores -1 for null, and any time at or before the epoch also reads back as null.
	if (time <= 0) return null
	return Date(time)
}

/**
 * Reads serialized SparseIntArray
 * @return deserialized SparseIntArray
 */
fun Parcel.readSparseIntArray(): SparseIntArray {
	val array = SparseIntArray()
	val size = readInt()
	(0 until size).forEach { array.put(readInt(), readInt()) }
	return array
}

/**
 * Serializes a SparseIntArray
 * @param array the array to put into the parcel
 */
fun Parcel.writeSparseIntArray(array: SparseIntArray) {
	// The size prefix tells the reader how many key and value pairs follow.
	writeInt(array.size())
	(0 until array.size()).forEach {
		val key = array.keyAt(it)
		val value = array.get(key)
		writeInt(key)
		writeInt(value)
	}
}

/**
 * writes date to parcel, uses epoch or -1 if null
 * @param date date to serialize
 */
fun Parcel.writeDate(date: Date?) {
	writeLong(date?.time ?: -1)
}

/**
 * writes enum name as string or null if null
 * @param input enum to serialize
 */
fun Parcel.writeEnum(input: Enum<*>?) {
	// A null enum writes a null string.
	writeString(input?.name)
}

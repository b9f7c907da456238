package com.foodsoul.domain.exception

import com.foodsoul.data.dto.FieldError

// Server error 7: the client must fill in more fields (signing up); [fieldError] says which.
class ClientFieldsException(val fieldError: FieldError?) : Exception()

package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.vacancies.Vacancy

// The chain's open vacancies.
class VacanciesResponse : BaseResponse<List<Vacancy>>()

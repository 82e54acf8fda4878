package document

/** What the MRZ gives the SDK: the document's series and number, and the birth date as dd.MM.yyyy. */
data class MrzResult(val documentNumber: String, val birthDate: String)

package com.galtanor.app.entity

/**
 * The "words_result" part of an OCR answer (OCRJsonBean). Nothing reads its fields yet.
 */
class WordsResult

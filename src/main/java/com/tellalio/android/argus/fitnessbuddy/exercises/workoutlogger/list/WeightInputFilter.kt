package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.text.InputFilter
import android.text.Spanned

class WeightInputFilter : InputFilter {
    /**
     * Количество цифр после точки
     */
    private var digits: Int = 1
    private val MAX_LENGHT = 3

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val diff = end - start
        // An empty source, such as a deletion, passes through unchanged.
        if (diff == 0) {
            return source
        }
        // поиск позиции точки в строке
        val length = dest.length
        // Scans the text before the cursor for a point. If one is found, the insertion is rejected
        // when the characters after it would exceed digits: "12.5" plus "3" gives 4 - 3 + 1 = 2 >
        // 1.
        var i = 0
        while (i < dstart) {
            if (dest[i] == '.') {
                //обработка случая когда точка уже имеется
                i++
                return if (length - i - (dend - dstart) + diff > digits) "" else source.subSequence(start, end)
                //т.е. если после точки будет находиться <code>digits+1</code> символов
            }
            i++
        }
        var j = start
        while (j < end) {
            if (source[j] == '.') {
                // отбрасываем точку и всё, что после неё
                if (isNextCharZero(source, j, end)) {
                    return source.subSequence(start, j)
                }
                // Counts the characters that would follow the point: the kept tail of dest plus
                // the rest of source.
                val alteredLength = length - dend + (end - (j + 1))
                return if (alteredLength > digits) {
                    ""
                } else {
                    // A point at source index 3 keeps only what comes before it; otherwise the
                    // whole source is kept when the total length is at most 3.
                    if (j == MAX_LENGHT) {
                        source.subSequence(start, j)
                    } else if (diff + length <= MAX_LENGHT) {
                        break
                    } else {
                        ""
                    }
                }
            }
            j++
        }
        return source.subSequence(start, end)
    }

    /**
     * @return истина если после символа в позиции start идёт ноль
     */
    private fun isNextCharZero(source: CharSequence, start: Int, end: Int): Boolean {
        val i = start + 1
        return end > i && source[i] == '0'
    }

    /**
     * Количество цифр после точки
     * @param digits
     */
    fun setDigits(digits: Int) {
        this.digits = digits
    }
}

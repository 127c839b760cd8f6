package se.elvivel.android.db.entity

import androidx.room.Entity

import org.joda.time.DateTime

/**
 * Every property is a var, and all of them except text41 feed hashCode. Changing one while the
 * object is in a HashSet or is a HashMap key leaves it filed under its old hash, so lookups miss
 * it.
 */
@Entity
class MessageDbEntity {
    var text1: String? = null
    var text2: String? = null
    var text3: String? = null
    var text4: String? = null
    var number1: Long = 0
    var text5: String? = null
    var text6: String? = null
    var text7: String? = null
    var text8: String? = null
    var number2: Long = 0
    var number3: Long = 0
    var count1: Int = 0
    var count2: Int = 0
    var number4: Long = 0
    var flag1: Boolean = false
    var count3: Int = 0
    var text9: String? = null
    var text10: String? = null
    var text11: String? = null
    var text12: String? = null
    var text13: String? = null
    var text14: String? = null
    var text15: String? = null
    var number5: Long = 0
    var number6: Long = 0
    var number7: Long = 0
    var text16: String? = null
    var number8: Long = 0
    var text17: String? = null
    var number9: Long = 0
    var text18: String? = null
    var text19: String? = null
    var text20: String? = null
    var number10: Long = 0
    var text21: String? = null
    var text22: String? = null
    var text23: String? = null
    var number11: Long = 0
    var text24: String? = null
    var text25: String? = null
    var number12: Long = 0
    var number13: Long = 0
    var flag2: Boolean = false
    var number14: Long = 0
    var number15: Long = 0
    var number16: Long = 0
    var number17: Long = 0
    var text26: String? = null
    var text27: String? = null
    var text28: String? = null
    var text29: String? = null
    var text30: String? = null
    var text31: String? = null
    var text32: String? = null
    var text33: String? = null
    var number18: Long = 0
    var ratio1: Double = 0.0
    var flag3: Boolean = false
    var ratio2: Double = 0.0
    var number19: Long = 0
    /**
     * optionalNumber1 and optionalNumber2 are nullable so "no value" stays distinct from 0. The
     * other Long fields start at 0 and cannot tell the two apart.
     */
    var optionalNumber1: Long? = null
    var count4: Int = 0
    var text34: String? = null
    var count5: Int = 0
    var optionalNumber2: Long? = null
    var text35: String? = null
    var text36: String? = null
    var text37: String? = null
    var text38: String? = null
    var flag4: Boolean = false
    /**
     * date1 is compared with Joda DateTime.equals, which checks chronology as well as the instant.
     * The same moment held in two time zones is therefore unequal.
     */
    var date1: DateTime? = null
    var flag5: Boolean = false
    var text39: String? = null
    var number20: Long = 0
    var text40: String? = null
    var number21: Long = 0
    var text41: String? = null
    var text42: String? = null
    var flag6: Boolean = false

    // text41 takes no part in equality or hashing
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // This requires an exact runtime class match rather than an is-check. Null and every other
        // type are unequal.
        if (o == null || javaClass != o.javaClass) return false
        val that = o as MessageDbEntity
        // The field order here differs from the declaration order. It only changes where a
        // mismatch stops the walk, and every field except text41 must match. A field added to the
        // class must also be added to hashCode, or equal objects may hash differently.
        return number8 == that.number8
                && number9 == that.number9
                && text19 == that.text19
                && number10 == that.number10
                && text22 == that.text22
                && number11 == that.number11
                && text25 == that.text25
                && number13 == that.number13
                && number14 == that.number14
                && number16 == that.number16
                && text26 == that.text26
                && text28 == that.text28
                && text30 == that.text30
                && text32 == that.text32
                && number18 == that.number18
                && flag3 == that.flag3
                && number19 == that.number19
                && count4 == that.count4
                && count5 == that.count5
                && text35 == that.text35
                && text37 == that.text37
                && flag4 == that.flag4
                && flag5 == that.flag5
                && number20 == that.number20
                && number21 == that.number21
                && text42 == that.text42
                && text1 == that.text1
                && text3 == that.text3
                && text4 == that.text4
                && number1 == that.number1
                && text5 == that.text5
                && text6 == that.text6
                && text7 == that.text7
                && text8 == that.text8
                && number2 == that.number2
                && number3 == that.number3
                && count1 == that.count1
                && count2 == that.count2
                && number4 == that.number4
                && flag1 == that.flag1
                && count3 == that.count3
                && text9 == that.text9
                && text10 == that.text10
                && text11 == that.text11
                && text12 == that.text12
                && text13 == that.text13
                && text14 == that.text14
                && text15 == that.text15
                && number5 == that.number5
                && number6 == that.number6
                && number7 == that.number7
                && text16 == that.text16
                && text17 == that.text17
                && text18 == that.text18
                && text20 == that.text20
                && text21 == that.text21
                && text23 == that.text23
                && text24 == that.text24
                && number12 == that.number12
                && flag2 == that.flag2
                && number15 == that.number15
                && number17 == that.number17
                && text27 == that.text27
                && text29 == that.text29
                && text31 == that.text31
                && text33 == that.text33
                && ratio1 == that.ratio1
                && ratio2 == that.ratio2
                && optionalNumber1 == that.optionalNumber1
                && text34 == that.text34
                && optionalNumber2 == that.optionalNumber2
                && text36 == that.text36
                && text38 == that.text38
                && date1 == that.date1
                && text39 == that.text39
                && text40 == that.text40
                && flag6 == that.flag6
                && text2 == that.text2
    }

    /**
     * Each term is mixed in as result = 31 * result + fieldHash, and Int overflow wraps silently.
     * The term order fixes the value, so reordering changes every hash but leaves equality
     * unchanged.
     */
    override fun hashCode(): Int {
        var result: Int
        var temp: Long
        // A Long folds its high 32 bits into its low 32, as Long.hashCode does. For example,
        // 4294967297 (0x1_00000001) xor 1 = 0x1_00000000, which truncates to 0.
        result = (number8 xor (number8 ushr 32)).toInt()
        result = 31 * result + (number9 xor (number9 ushr 32)).toInt()
        // A null reference field adds 0.
        result = 31 * result + if (text19 != null) text19.hashCode() else 0
        result = 31 * result + (number10 xor (number10 ushr 32)).toInt()
        result = 31 * result + if (text22 != null) text22.hashCode() else 0
        result = 31 * result + (number11 xor (number11 ushr 32)).toInt()
        result = 31 * result + if (text25 != null) text25.hashCode() else 0
        result = 31 * result + (number13 xor (number13 ushr 32)).toInt()
        result = 31 * result + (number14 xor (number14 ushr 32)).toInt()
        result = 31 * result + (number16 xor (number16 ushr 32)).toInt()
        result = 31 * result + if (text26 != null) text26.hashCode() else 0
        result = 31 * result + if (text28 != null) text28.hashCode() else 0
        result = 31 * result + if (text30 != null) text30.hashCode() else 0
        result = 31 * result + if (text32 != null) text32.hashCode() else 0
        result = 31 * result + (number18 xor (number18 ushr 32)).toInt()
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = 31 * result + if (flag3) 1231 else 1237
        result = 31 * result + (number19 xor (number19 ushr 32)).toInt()
        // Int fields are added in unchanged.
        result = 31 * result + count4
        result = 31 * result + count5
        result = 31 * result + if (text35 != null) text35.hashCode() else 0
        result = 31 * result + if (text37 != null) text37.hashCode() else 0
        result = 31 * result + if (flag4) 1231 else 1237
        result = 31 * result + if (flag5) 1231 else 1237
        result = 31 * result + (number20 xor (number20 ushr 32)).toInt()
        result = 31 * result + (number21 xor (number21 ushr 32)).toInt()
        result = 31 * result + if (text42 != null) text42.hashCode() else 0
        result = 31 * result + if (text1 != null) text1.hashCode() else 0
        result = 31 * result + if (text3 != null) text3.hashCode() else 0
        result = 31 * result + if (text4 != null) text4.hashCode() else 0
        result = 31 * result + (number1 xor (number1 ushr 32)).toInt()
        result = 31 * result + if (text5 != null) text5.hashCode() else 0
        result = 31 * result + if (text6 != null) text6.hashCode() else 0
        result = 31 * result + if (text7 != null) text7.hashCode() else 0
        result = 31 * result + if (text8 != null) text8.hashCode() else 0
        result = 31 * result + (number2 xor (number2 ushr 32)).toInt()
        result = 31 * result + (number3 xor (number3 ushr 32)).toInt()
        result = 31 * result + count1
        result = 31 * result + count2
        result = 31 * result + (number4 xor (number4 ushr 32)).toInt()
        result = 31 * result + if (flag1) 1231 else 1237
        result = 31 * result + count3
        result = 31 * result + if (text9 != null) text9.hashCode() else 0
        result = 31 * result + if (text10 != null) text10.hashCode() else 0
        result = 31 * result + if (text11 != null) text11.hashCode() else 0
        result = 31 * result + if (text12 != null) text12.hashCode() else 0
        result = 31 * result + if (text13 != null) text13.hashCode() else 0
        result = 31 * result + if (text14 != null) text14.hashCode() else 0
        result = 31 * result + if (text15 != null) text15.hashCode() else 0
        result = 31 * result + (number5 xor (number5 ushr 32)).toInt()
        result = 31 * result + (number6 xor (number6 ushr 32)).toInt()
        result = 31 * result + (number7 xor (number7 ushr 32)).toInt()
        result = 31 * result + if (text16 != null) text16.hashCode() else 0
        result = 31 * result + if (text17 != null) text17.hashCode() else 0
        result = 31 * result + if (text18 != null) text18.hashCode() else 0
        result = 31 * result + if (text20 != null) text20.hashCode() else 0
        result = 31 * result + if (text21 != null) text21.hashCode() else 0
        result = 31 * result + if (text23 != null) text23.hashCode() else 0
        result = 31 * result + if (text24 != null) text24.hashCode() else 0
        result = 31 * result + (number12 xor (number12 ushr 32)).toInt()
        result = 31 * result + if (flag2) 1231 else 1237
        result = 31 * result + (number15 xor (number15 ushr 32)).toInt()
        result = 31 * result + (number17 xor (number17 ushr 32)).toInt()
        result = 31 * result + if (text27 != null) text27.hashCode() else 0
        result = 31 * result + if (text29 != null) text29.hashCode() else 0
        result = 31 * result + if (text31 != null) text31.hashCode() else 0
        result = 31 * result + if (text33 != null) text33.hashCode() else 0
        // A Double is hashed by its raw bit pattern, as Double.hashCode does. temp holds those
        // bits so they go through the same fold as the Long fields.
        temp = java.lang.Double.doubleToLongBits(ratio1)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        temp = java.lang.Double.doubleToLongBits(ratio2)
        result = 31 * result + (temp xor (temp ushr 32)).toInt()
        // A non-null Long? hashes as its boxed Long, which gives the same fold as the primitive
        // Long fields.
        result = 31 * result + if (optionalNumber1 != null) optionalNumber1.hashCode() else 0
        result = 31 * result + if (text34 != null) text34.hashCode() else 0
        result = 31 * result + if (optionalNumber2 != null) optionalNumber2.hashCode() else 0
        result = 31 * result + if (text36 != null) text36.hashCode() else 0
        result = 31 * result + if (text38 != null) text38.hashCode() else 0
        result = 31 * result + if (date1 != null) date1.hashCode() else 0
        result = 31 * result + if (text39 != null) text39.hashCode() else 0
        result = 31 * result + if (text40 != null) text40.hashCode() else 0
        result = 31 * result + if (flag6) 1231 else 1237
        result = 31 * result + if (text2 != null) text2.hashCode() else 0
        return result
    }

    companion object
}

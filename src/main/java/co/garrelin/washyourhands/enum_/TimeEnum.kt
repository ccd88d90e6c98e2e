/*
 * Fixed interval lengths in minutes, from 5 to 120. Every constant passes its own value, so the
 * default of 30 goes unused.
 */
package co.garrelin.washyourhands.enum_

enum class TimeEnum (var minute: Int = 30){
    MIN_5(5),
    MIN_10(10),
    MIN_15(15),
    MIN_20(20),
    MIN_25(25),
    MIN_30(30),
    MIN_35(35),
    MIN_40(40),
    MIN_45(45),
    MIN_50(50),
    MIN_55(55),
    MIN_60(60),
    MIN_75(75),
    MIN_90(90),
    MIN_105(105),
    MIN_120(120)
}

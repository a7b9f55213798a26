/*
 * Stores the user's gender and birth year in static fields shared across the process. setAge turns
 * an age into a birth year by subtracting it from the current calendar year.
 */
package com.core.adnsdk;

import java.util.Calendar;

public class SDKUser {
    private static Gender gender = null;
    private static Integer yearOfBirth = null;

    private SDKUser() {}

    public static void setGender(Gender newGender) {
        gender = newGender;
    }

    public static void setYearOfBirth(Integer year) {
        yearOfBirth = year;
    }

    /**
     * A null age throws NullPointerException on unboxing. For example, an age of 30 gives the
     * current year minus 30.
     */
    public static void setAge(Integer age) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        setYearOfBirth(currentYear - age);
    }

    public static Gender getGender() {
        return gender;
    }

    public static Integer getYearOfBirth() {
        return yearOfBirth;
    }

    /**
     * The gender of the user.
     * This value is "M", "F" or "O" when serialized.
     */
    public enum Gender {
        MALE("M"), FEMALE("F"), OTHER("O");
        private final String code;

        Gender(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return this.code;
        }
    }
}

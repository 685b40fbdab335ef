/*
 * Pairs two preference filter names with their checked flags by array index; every flag starts
 * false.
 */
package com.talsaria.kitchenmate.spoonapi;

public class FilterConstants {

    public static final boolean[] PreferenceCheckedArray = {false, false};
    public static final String[] PreferenceFilterArray = {
            "Intolerances",
            "Dislikes"};
}

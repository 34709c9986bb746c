/*
 * Integer codes 0 to 3 for custom field kinds: text, radio menu, check menu and time picker.
 */
package com.qiyukf.unicorn.model;

public interface CustomFieldType {

    int TEXT = 0;
    int MENU_RADIO = 1;
    int MENU_CHECK = 2;
    int TIME_PICKER = 3;

}

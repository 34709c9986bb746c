/*
 * Declares an empty manager class with no fields or methods.
 */
package com.zentavo.mobile.dialog.personal;

public class PersonalCenterFragmentMgr {
}

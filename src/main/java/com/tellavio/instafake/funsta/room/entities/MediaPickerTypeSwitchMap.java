/*
 * Declares an empty final class with no members.
 */
package com.tellavio.instafake.funsta.room.entities;

public final class MediaPickerTypeSwitchMap {
}

/*
 * Declares an empty final class with no members.
 */
package com.tellavio.instafake.funsta.models;

public final class ConversationStatusSwitchMap {
}

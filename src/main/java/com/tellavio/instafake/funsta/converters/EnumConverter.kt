/*
 * Room type converters store each entity enum as its ordinal Int and read it back through that
 * enum's fromOrdinal, with null passing through unchanged both ways. The stored value is the
 * constant's position in its declaration, so reordering or inserting constants changes what
 * existing rows decode to. A row saved with ordinal 2 reads back as whatever constant is third
 * after the change. Room picks converters by parameter and return types, not by method name.
 */
package com.tellavio.instafake.funsta.converters

import androidx.room.TypeConverter
import com.tellavio.instafake.funsta.room.entities.AdvancedAutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import com.tellavio.instafake.funsta.room.entities.HighlightEntryEntity
import com.tellavio.instafake.funsta.room.entities.MatchType
import com.tellavio.instafake.funsta.room.entities.PostEntity
import com.tellavio.instafake.funsta.room.entities.ReceiveCallEntity
import com.tellavio.instafake.funsta.room.entities.StatusEntryEntity

class EnumConverter {
    @TypeConverter
    fun toContactType(value: Int?): ContactEntity.PresenceStatus? {
        return if (value != null) ContactEntity.PresenceStatus.fromOrdinal(value) else null
    }

    @TypeConverter
    fun contactTypeToInt(type: ContactEntity.PresenceStatus?): Int? {
        // Writes the declaration index, for example 0 for the first PresenceStatus constant.
        return if (type != null) type.ordinal else null
    }

    @TypeConverter
    fun toStatusType(value: Int?): StatusEntryEntity.EntryType? {
        return if (value != null) StatusEntryEntity.EntryType.fromOrdinal(value) else null
    }

    @TypeConverter
    fun statusTypeToInt(type: StatusEntryEntity.EntryType?): Int? {
        return if (type != null) type.ordinal else null
    }

    @TypeConverter
    fun toHighlightType(value: Int?): HighlightEntryEntity.HighlightType? {
        return if (value != null) HighlightEntryEntity.HighlightType.fromOrdinal(value) else null
    }

    @TypeConverter
    fun highlightTypeToInt(type: HighlightEntryEntity.HighlightType?): Int? {
        return if (type != null) type.ordinal else null
    }

    @TypeConverter
    fun toConversationKind(value: Int?): ConversationEntity.MessageType? {
        return if (value != null) ConversationEntity.MessageType.fromOrdinal(value) else null
    }

    @TypeConverter
    fun conversationKindToInt(type: ConversationEntity.MessageType?): Int? {
        return if (type != null) type.ordinal else null
    }

    @TypeConverter
    fun toConversationState(value: Int?): ConversationEntity.MessageDirection? {
        // Decodes MessageDirection columns; it pairs with messageDirectionToInt because Room
        // matches them by type.
        return if (value != null) ConversationEntity.MessageDirection.fromOrdinal(value) else null
    }

    @TypeConverter
    fun messageDirectionToInt(state: ConversationEntity.MessageDirection?): Int? {
        return if (state != null) state.ordinal else null
    }

    @TypeConverter
    fun toConversationType(value: Int?): ConversationEntity.DeliveryStatus? {
        // Room uses this for every DeliveryStatus column, since the return type decides which
        // column type it serves.
        return if (value != null) ConversationEntity.DeliveryStatus.fromOrdinal(value) else null
    }

    @TypeConverter
    fun deliveryStatusToInt(type: ConversationEntity.DeliveryStatus?): Int? {
        return if (type != null) type.ordinal else null
    }

    @TypeConverter
    fun toAdvancedAutoConversationType(value: Int?): AdvancedAutoConversationEntity.TriggerType? {
        // TriggerType values round-trip by ordinal too; a null column stays null rather than
        // defaulting to a constant.
        return if (value != null) AdvancedAutoConversationEntity.TriggerType.fromOrdinal(value) else null
    }

    @TypeConverter
    fun advancedAutoConversationTypeToInt(type: AdvancedAutoConversationEntity.TriggerType?): Int? {
        return if (type != null) type.ordinal else null
    }

    @TypeConverter
    fun toRoomEntityType(value: Int?): MatchType? {
        // Decodes every MatchType column, whichever entity holds it.
        return if (value != null) MatchType.fromOrdinal(value) else null
    }

    @TypeConverter
    fun matchTypeToInt(type: MatchType?): Int? {
        return if (type != null) type.ordinal else null
    }

    @TypeConverter
    fun toPostType(value: Int?): PostEntity.PostType? {
        return if (value != null) PostEntity.PostType.fromOrdinal(value) else null
    }

    @TypeConverter
    fun postTypeToInt(type: PostEntity.PostType?): Int? {
        return if (type != null) type.ordinal else null
    }

    @TypeConverter
    fun callTypeToInt(type: ReceiveCallEntity.CallType?): Int? {
        // Stores CallType by ordinal like the other enums, so CallType constants must also keep
        // their order.
        return if (type != null) type.ordinal else null
    }
}

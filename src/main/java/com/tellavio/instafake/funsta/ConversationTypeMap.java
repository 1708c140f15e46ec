/*
 * Four ordinal-to-case-number tables, three over ConversationEntity.MessageType and one over
 * ReceiveCallEntity.CallType, are all created and filled in the static block when the class first
 * initialises. Each table numbers its constants in its own order, so a number read from one table
 * is meaningful only against that same table: VIDEO is 2 in the first, 4 in the second and 3 in
 * the third. Constants that a table does not list read 0.
 */
package com.tellavio.instafake.funsta;

import com.tellavio.instafake.funsta.room.entities.ConversationEntity;
import com.tellavio.instafake.funsta.room.entities.ReceiveCallEntity;

// Ordinal lookup tables for switches over message and call types.
public final class ConversationTypeMap {
    /**
     * Covers only TEXT, VIDEO and IMAGE, in that order; AUDIO and MUSIC read 0 in this table.
     */
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType = new int[ConversationEntity.MessageType.values().length];
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$;
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$$;
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$ReceiveCallEntity$CallType;

    static {
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.TEXT.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.VIDEO.ordinal()] = 2;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType[ConversationEntity.MessageType.IMAGE.ordinal()] = 3;
        // Each later array is sized from values().length before it is filled, so every ordinal is
        // a valid index and each final field is assigned exactly once inside this block.
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$ = new int[ConversationEntity.MessageType.values().length];
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$[ConversationEntity.MessageType.TEXT.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$[ConversationEntity.MessageType.AUDIO.ordinal()] = 2;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$[ConversationEntity.MessageType.MUSIC.ordinal()] = 3;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$[ConversationEntity.MessageType.VIDEO.ordinal()] = 4;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$[ConversationEntity.MessageType.IMAGE.ordinal()] = 5;
        // The same five types as the previous table, but in a different order; for example, AUDIO
        // is 4 here against 2 above.
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$$ = new int[ConversationEntity.MessageType.values().length];
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$$[ConversationEntity.MessageType.TEXT.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$$[ConversationEntity.MessageType.IMAGE.ordinal()] = 2;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$$[ConversationEntity.MessageType.VIDEO.ordinal()] = 3;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$$[ConversationEntity.MessageType.AUDIO.ordinal()] = 4;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ConversationEntity$MessageType$$[ConversationEntity.MessageType.MUSIC.ordinal()] = 5;
        // Indexed by CallType ordinals, a separate enum, so its numbers are unrelated to the
        // message tables even where a name such as VIDEO repeats.
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ReceiveCallEntity$CallType = new int[ReceiveCallEntity.CallType.values().length];
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ReceiveCallEntity$CallType[ReceiveCallEntity.CallType.VIDEO.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$ReceiveCallEntity$CallType[ReceiveCallEntity.CallType.AUDIO.ordinal()] = 2;
    }
}

/*
 * Turns each PostEntity.PostType ordinal into a case number, and the table is filled once when the
 * class initialises.
 */
package com.tellavio.instafake.funsta;

import com.tellavio.instafake.funsta.room.entities.PostEntity;

// Ordinal lookup table for switches over the post type.
public final class PostTypeMap {
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$PostEntity$PostType = new int[PostEntity.PostType.values().length];

    static {
        // IMAGE, VIDEO and IGTV read 1, 2 and 3; any other post type stays 0, the default for an
        // int array.
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$PostEntity$PostType[PostEntity.PostType.IMAGE.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$PostEntity$PostType[PostEntity.PostType.VIDEO.ordinal()] = 2;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$PostEntity$PostType[PostEntity.PostType.IGTV.ordinal()] = 3;
    }
}

/*
 * Holds an ordinal table over PostEntity.PostType with the same numbering as PostTypeMap and
 * PostTypeMapG, filled in the static block.
 */
package com.tellavio.instafake.funsta.adapters;

import com.tellavio.instafake.funsta.room.entities.PostEntity;

// Ordinal lookup table for switches over the post type.
public final class PostTypeMapP {
    public static final int[] $SwitchMap$com$tellavio$instafake$funsta$room$entities$PostEntity$PostType = new int[PostEntity.PostType.values().length];

    static {
        // Numbers 1 to 3 follow the order IMAGE, VIDEO, IGTV; any other post type matches none of
        // them and reads 0.
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$PostEntity$PostType[PostEntity.PostType.IMAGE.ordinal()] = 1;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$PostEntity$PostType[PostEntity.PostType.VIDEO.ordinal()] = 2;
        $SwitchMap$com$tellavio$instafake$funsta$room$entities$PostEntity$PostType[PostEntity.PostType.IGTV.ordinal()] = 3;
    }
}

/*
 * Holds the Room schema migrations as static Migration objects, each moving the SQLite database up
 * one version by running fixed SQL statements in order. When these are handed to a Room database
 * builder, Room chains them, so a version 1 database reaches version 6 by running 1_2, 2_3, 3_4,
 * 4_5 and 5_6 in turn. Later steps rely on tables made by earlier ones: 3_4 alters the post table
 * that 1_2 creates, and 5_6 alters the user table that 4_5 creates.
 */
package com.tellavio.instafake.funsta.room.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DatabaseMigrations {
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite only accepts a NOT NULL column added by ALTER TABLE if it has a default, so
            // DEFAULT 0 fills the column for every existing contact row.
            database.execSQL("ALTER TABLE contact ADD COLUMN verified INTEGER NOT NULL DEFAULT 0");
            // Through ON DELETE CASCADE, deleting a contact also removes its posts wherever
            // foreign keys are enforced on the connection.
            database.execSQL("CREATE TABLE IF NOT EXISTS `post` (`postId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refContactId` INTEGER, `description` TEXT, `image` TEXT, `imageHeightRatio` REAL NOT NULL, `postType` INTEGER NOT NULL, `likes` INTEGER NOT NULL, `youLiked` INTEGER NOT NULL, `views` INTEGER NOT NULL, `date` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE  INDEX `index_post_postId` ON `post` (`postId`)");
            // parentCommentId points back into post_comment itself, so a cascade delete of one
            // comment also removes every comment whose parentCommentId refers to it, and so on
            // down the chain.
            database.execSQL("CREATE TABLE IF NOT EXISTS `post_comment` (`postCommentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `refPostId` INTEGER NOT NULL, `refContactId` INTEGER, `parentCommentId` INTEGER, `comment` TEXT, `likes` INTEGER NOT NULL, `date` INTEGER, `youLiked` INTEGER NOT NULL, FOREIGN KEY(`refPostId`) REFERENCES `post`(`postId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`parentCommentId`) REFERENCES `post_comment`(`postCommentId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE  INDEX `index_post_comment_postCommentId` ON `post_comment` (`postCommentId`)");
            database.execSQL("CREATE  INDEX `index_post_comment_refPostId` ON `post_comment` (`refPostId`)");
            database.execSQL("CREATE  INDEX `index_post_comment_refContactId` ON `post_comment` (`refContactId`)");
            database.execSQL("CREATE  INDEX `index_post_comment_parentCommentId` ON `post_comment` (`parentCommentId`)");
            // status_entry is created before the status table it references; SQLite checks foreign
            // keys when rows are written, not when tables are created, so this order is accepted.
            // statusEntryId may be null in the schema, but as an INTEGER PRIMARY KEY it aliases
            // the rowid and gets a generated value.
            database.execSQL("CREATE TABLE IF NOT EXISTS `status_entry` (`statusEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refStatusId` INTEGER, `data` TEXT, `imageUrl` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refStatusId`) REFERENCES `status`(`statusId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE  INDEX `index_status_entry_statusEntryId` ON `status_entry` (`statusEntryId`)");
            database.execSQL("CREATE  INDEX `index_status_entry_refStatusId` ON `status_entry` (`refStatusId`)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `status` (`statusId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER, `refContactId` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE  INDEX `index_status_statusId` ON `status` (`statusId`)");
            database.execSQL("CREATE  INDEX `index_status_refContactId` ON `status` (`refContactId`)");
        }
    };
    /**
     * This step runs no statements, so it only advances the version number from 2 to 3 and keeps
     * Room's upgrade path unbroken while the schema stays as 1_2 left it.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // From this step on, the index statements use IF NOT EXISTS, so rerunning them over
            // existing indexes does not raise an error.
            database.execSQL("CREATE TABLE IF NOT EXISTS `video_call_library` (`videoLibraryId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoUri` TEXT, `thumbUrl` TEXT, `videoName` TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_video_call_library_videoLibraryId` ON `video_call_library` (`videoLibraryId`)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `receive_call` (`receiveCallId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `callDate` INTEGER NOT NULL, `refContactId` INTEGER NOT NULL, `scheduleCode` INTEGER NOT NULL, `callType` INTEGER, FOREIGN KEY(`refContactId`) REFERENCES `contact`(`contactId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_receive_call_receiveCallId` ON `receive_call` (`receiveCallId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_receive_call_refContactId` ON `receive_call` (`refContactId`)");
            // Existing contact rows get -1 in this column, not 0.
            database.execSQL("ALTER TABLE contact ADD COLUMN `videoCallVideoId` INTEGER NOT NULL DEFAULT -1");
            // Nullable TEXT columns need no default; rows that already exist read NULL here.
            database.execSQL("ALTER TABLE conversation ADD COLUMN `videoUri` TEXT");
            database.execSQL("ALTER TABLE auto_conversation ADD COLUMN `videoUri` TEXT");
            database.execSQL("ALTER TABLE advanced_auto_conversation ADD COLUMN `videoUri` TEXT");
            // This alters the post table that MIGRATION_1_2 created, so it depends on that step
            // having run first.
            database.execSQL("ALTER TABLE post ADD COLUMN `comments` INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE contact ADD COLUMN `profilePic2` TEXT");
            database.execSQL("ALTER TABLE post ADD COLUMN `likedBy` TEXT");
            database.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `userName` TEXT, `profilePic` TEXT, `phoneNumber` TEXT, `followers` INTEGER NOT NULL, `following` INTEGER NOT NULL, `posts` INTEGER NOT NULL, `bio` TEXT, `currentUser` INTEGER NOT NULL)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_user_userId` ON `user` (`userId`)");
            // highlight references user, which is created just above it in the same step.
            database.execSQL("CREATE TABLE IF NOT EXISTS `highlight` (`highlightId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `highlightText` TEXT, `coverImage` TEXT, `time` INTEGER, `refUserId` INTEGER, FOREIGN KEY(`refUserId`) REFERENCES `user`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_highlight_highlightId` ON `highlight` (`highlightId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_highlight_refUserId` ON `highlight` (`refUserId`)");
            // highlight_entry repeats the column layout of status_entry, but it is keyed to
            // highlight instead of status.
            database.execSQL("CREATE TABLE IF NOT EXISTS `highlight_entry` (`highlightEntryId` INTEGER PRIMARY KEY AUTOINCREMENT, `refHighlightId` INTEGER, `data` TEXT, `imageUrl` TEXT, `fontPath` TEXT, `type` INTEGER, `viewCount` INTEGER NOT NULL, `bgColor` INTEGER NOT NULL, `isSeen` INTEGER NOT NULL, `time` INTEGER, FOREIGN KEY(`refHighlightId`) REFERENCES `highlight`(`highlightId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_highlight_entry_highlightEntryId` ON `highlight_entry` (`highlightEntryId`)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_highlight_entry_refHighlightId` ON `highlight_entry` (`refHighlightId`)");
        }
    };
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing user rows get 0 for verified, since SQLite needs the default to add a NOT
            // NULL column.
            database.execSQL("ALTER TABLE user ADD COLUMN `verified` INTEGER NOT NULL DEFAULT 0");
        }
    };
}

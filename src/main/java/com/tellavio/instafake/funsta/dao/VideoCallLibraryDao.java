/*
 * Declares the storage operations for saved video call entries: an insert that returns a row id, a
 * delete, and observable queries for all entries or one id.
 */
package com.tellavio.instafake.funsta.dao;

import androidx.lifecycle.LiveData;

import com.tellavio.instafake.funsta.room.entities.VideoCallLibraryEntity;

import java.util.List;

public interface VideoCallLibraryDao {

    long insert(VideoCallLibraryEntity chatRecordEntity);

    void delete(VideoCallLibraryEntity chatRecordEntity);

    LiveData<List<VideoCallLibraryEntity>> getAll();

    LiveData<VideoCallLibraryEntity> getById(long videoLibraryId);
}

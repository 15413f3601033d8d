package com.dalvoza.androidsdk.core.db

import androidx.room.RoomDatabase

/**
 * Base of the SDK's Room databases, so that core can hold the database without knowing its DAOs.
 */
abstract class DocuSignBaseDb : RoomDatabase()

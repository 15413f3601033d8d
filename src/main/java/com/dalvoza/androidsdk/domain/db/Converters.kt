/*
 * Converts field types that Room cannot store directly into column values and back, and the
 * database class registers it so every entity and DAO uses it. Dates become epoch-millisecond
 * longs, bitmaps become PNG bytes, string lists and string maps become Gson JSON text, and each
 * enum becomes its ordinal integer. Each from/to pair must stay the inverse of its partner,
 * because a row written by one method is read back by the other.
 */
package com.dalvoza.androidsdk.domain.db

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.room.TypeConverter
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.util.CustomFieldType
import com.dalvoza.androidsdk.dsmodels.DSRecipientType
import com.dalvoza.androidsdk.dsmodels.DSStampType
import com.dalvoza.androidsdk.dsmodels.DSTabType
import com.dalvoza.androidsdk.util.DownloadStatus
import com.dalvoza.androidsdk.util.EnvelopeStatus
import com.dalvoza.androidsdk.util.IpsType
import com.dalvoza.androidsdk.util.RecipientStatus
import com.dalvoza.androidsdk.util.SyncStatus
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.util.Date

class Converters {
    @TypeConverter
    fun fromLong(dateLong: Long?): Date? {
        return if (dateLong != null) Date(dateLong) else null
    }

    @TypeConverter
    fun fromDate(date: Date?): Long? {
        return date?.time
    }

    @TypeConverter
    fun fromBitmap(bitmap: Bitmap?): ByteArray? {
        val outputStream = ByteArrayOutputStream()
        return bitmap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)?.let { outputStream.toByteArray() }
    }

    @TypeConverter
    fun fromByteArray(image: ByteArray?): Bitmap? {
        return image?.let { BitmapFactory.decodeByteArray(image, 0, image.size) }
    }

    @TypeConverter
    fun fromString(value: String?): ArrayList<String>? {
        if (value == null) return null

        val listType = object : TypeToken<ArrayList<String>?>() {}.type
        return DSMUtils.gson.fromJson<ArrayList<String>>(value, listType)
    }

    @TypeConverter
    fun fromArrayList(list: ArrayList<String>?) = if (list == null || list.isEmpty()) null else DSMUtils.gson.toJson(list)

    @TypeConverter
    fun fromEnvelopeStatus(status: EnvelopeStatus) = status.ordinal

    @TypeConverter
    fun toEnvelopeStatus(ordinal: Int) = EnvelopeStatus.values[ordinal]

    @TypeConverter
    fun fromDownloadStatus(status: DownloadStatus?) = status?.ordinal

    @TypeConverter
    fun toDownloadStatus(ordinal: Int?) = ordinal?.let { DownloadStatus.values[ordinal] }

    @TypeConverter
    fun fromSyncStatus(status: SyncStatus?) = status?.ordinal

    @TypeConverter
    fun toSyncStatus(ordinal: Int?) = ordinal?.let { SyncStatus.values[ordinal] }

    @TypeConverter
    fun fromRecipientStatus(status: RecipientStatus?) = status?.ordinal

    @TypeConverter
    fun toRecipientStatus(ordinal: Int?) = ordinal?.let { RecipientStatus.values[ordinal] }

    @TypeConverter
    fun fromDSRecipientType(type: DSRecipientType) = type.ordinal

    @TypeConverter
    fun toDSRecipientType(ordinal: Int) = DSRecipientType.values[ordinal]

    @TypeConverter
    fun fromIpsType(value: IpsType?): Int? {
        value?.let {
            return value.ordinal
        }
        return null
    }

    @TypeConverter
    fun toIpsType(ordinal: Int?): IpsType? {
        ordinal?.let {
            return IpsType.values[ordinal]
        }
        return null
    }

    @TypeConverter
    fun fromDSTabType(value: DSTabType?): Int? {
        value?.let {
            return value.ordinal
        }
        return null
    }

    @TypeConverter
    fun toDSTabType(ordinal: Int?): DSTabType? {
        ordinal?.let {
            return DSTabType.values[ordinal]
        }
        return null
    }

    @TypeConverter
    fun fromStampType(type: DSStampType?): Int? {
        type?.let {
            return type.ordinal
        }
        return null
    }

    @TypeConverter
    fun toStampType(ordinal: Int?): DSStampType? {
        return ordinal?.let { DSStampType.values[ordinal] }
    }

    @TypeConverter
    fun fromCustomFieldType(type: CustomFieldType?): Int? {
        return type?.ordinal
    }

    @TypeConverter
    fun toCustomFieldType(typeIndex: Int?): CustomFieldType? {
        return typeIndex?.let { CustomFieldType.values[typeIndex] }
    }

    @TypeConverter
    fun toMap(value: String?): Map<String, String>? {
        if (value == null) return null
        val mapType = object : TypeToken<Map<String, String>>() {}.type
        return DSMUtils.gson.fromJson(value, mapType)
    }

    @TypeConverter
    fun fromMap(map: Map<String, String>?) = if (map == null || map.isEmpty()) null else DSMUtils.gson.toJson(map)
}

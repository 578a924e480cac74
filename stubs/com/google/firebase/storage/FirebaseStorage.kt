// Stand-in for Firebase Storage: files are kept under a folder in this machine's temporary
// directory, and a download URL is the file: Uri of the stored file. Every call returns a
// finished play-services Task.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor(internal val root: File) {
    val reference: StorageReference get() = StorageReference(this, "")

    companion object {
        private val shared by lazy {
            FirebaseStorage(File(System.getProperty("java.io.tmpdir"), "firebase-storage-stand-in").apply { mkdirs() })
        }

        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, val path: String) {
    private val file: File get() = File(storage.root, path)

    fun child(pathString: String): StorageReference =
        StorageReference(storage, (path.split('/') + pathString.split('/')).filter { it.isNotEmpty() && it != "." && it != ".." }.joinToString("/"))

    fun putBytes(bytes: ByteArray, metadata: StorageMetadata): Task<UploadTask.TaskSnapshot> = store(metadata) {
        it.writeBytes(bytes)
    }

    /** Only file: Uris can be read without an app context. */
    fun putFile(uri: Uri, metadata: StorageMetadata): Task<UploadTask.TaskSnapshot> = store(metadata) {
        require(uri.scheme == "file") { "Only file: Uris can be uploaded here: $uri" }
        File(requireNotNull(uri.path)).copyTo(it, overwrite = true)
    }

    /**
     * A missing object fails with FileNotFoundException here, where Firebase Storage fails with a
     * StorageException carrying its object-not-found code.
     */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))

    /**
     * The metadata only comes back in the snapshot and is not kept with the file, whereas Firebase
     * Storage stores it with the object.
     */
    private fun store(metadata: StorageMetadata, write: (File) -> Unit): Task<UploadTask.TaskSnapshot> = try {
        require(path.isNotEmpty()) { "Cannot upload to the root reference" }
        val target = file
        target.parentFile?.mkdirs()
        write(target)
        Tasks.forResult(UploadTask.TaskSnapshot(this, target.length(), metadata))
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

class UploadTask {
    class TaskSnapshot(val storage: StorageReference, val bytesTransferred: Long, val metadata: StorageMetadata)
}

class StorageMetadata private constructor(val contentType: String?) {
    class Builder {
        private var contentType: String? = null
        fun setContentType(contentType: String?) = apply { this.contentType = contentType }
        fun build() = StorageMetadata(contentType)
    }
}

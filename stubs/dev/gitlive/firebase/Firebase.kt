// Stand-in for dev.gitlive.firebase.Firebase: the receiver of Firebase.firestore and Firebase.auth.
package dev.gitlive.firebase

object Firebase

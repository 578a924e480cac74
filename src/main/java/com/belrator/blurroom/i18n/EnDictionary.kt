/*
 * Supplies the English side of the app's translation table, keyed by the exact Turkish UI text.
 * all() builds a new HashMap and fills it from flat string arrays returned by p0 through p11. Each
 * array alternates a Turkish string with its English rendering, and the private put extension
 * walks each array two entries at a time. The puts run in order from p0 to p11 on one map, so a
 * Turkish key repeated in a later table replaces the earlier translation. A lookup only hits when
 * the caller's text matches a key exactly, including emoji, ellipsis characters, surrounding
 * spaces and `{0}`-style placeholders.
 */
package com.belrator.blurroom.i18n

// English string tables for the app. Each table is a flat array of pairs:
// the visible Turkish text followed by its English translation.
object EnDictionary {

    /**
     * Builds a map from the Turkish UI text to its English equivalent by merging
     * the twelve pair tables. `{0}`/`{1}` placeholders keep the same positions as
     * in the Turkish text.
     */
    fun all(): Map<String, String> =
        HashMap<String, String>(3396).apply {
            // The map is created with an initial capacity of 3396 and filled in place inside
            // apply. Every call to all() therefore allocates a new map and calls each pN() again
            // for a new array. Nothing is cached between calls, so each call repeats the whole
            // build.
            put(p0())
            put(p1())
            put(p2())
            put(p3())
            put(p4())
            put(p5())
            put(p6())
            put(p7())
            put(p8())
            put(p9())
            put(p10())
            // This is the last put in the sequence, so its pairs take precedence over any
            // identical Turkish key from p0 to p10.
            put(p11())
        }

    // Adds a flat key/value array to the map: even indices are keys, odd indices values.
    private fun HashMap<String, String>.put(a: Array<String>) {
        // i always points at a key: stepping by two keeps keys on even positions and their values
        // on the odd position right after them. An empty array skips the loop and adds nothing.
        var i = 0
        // An existing key is overwritten, so within one array the later pair also wins. Example:
        // for ["Geri", "Back", "Vazgeç", "Cancel"], i = 0 stores Geri → Back, i = 2 stores Vazgeç
        // → Cancel, and i = 4 ends the loop. The array must have an even length. With an odd
        // count, the final key has no partner, a[i + 1] throws ArrayIndexOutOfBoundsException, and
        // all() stops partway through.
        while (i < a.size) { this[a[i]] = a[i + 1]; i += 2 }
    }

    /**
     * Pairs are positional, so inserting or removing a single string shifts every later key and
     * value out of step. Always add or delete both halves of a pair together. Placeholders carry
     * over unchanged. In "Ad değişikliği {0} altın · bakiyen {1}" → "Name change {0} gold · your
     * balance {1}", {0} stays the cost and {1} stays the balance. In "{0} saat {1} dakika" → "{0}
     * h {1} min", {0} stays the hours and {1} stays the minutes. Fragments such as " (isteğe
     * bağlı)" and "Bakiyen: " keep their surrounding spaces in both languages, because the key
     * must match exactly and the value replaces the whole fragment.
     */
    private fun p0(): Array<String> = arrayOf(
        /* Rarity labels, chat tags and restriction labels */
        "Efsane", "Legendary", "Epik", "Epic", "Nadir", "Rare", "Sıradan", "Common",
        "Bu mesaj silindi", "This message was deleted",
        "📷 Tek seferlik fotoğraf", "📷 View-once photo", "📷 Fotoğraf", "📷 Photo", "🎤 Sesli mesaj", "🎤 Voice message",
        "kalıcı", "permanent", "{0} dk kaldı", "{0} min left", "{0} saat kaldı", "{0} h left", "{0} gün kaldı", "{0} days left",
        "Hesap askıda", "Account suspended", "Mesaj yazma yasağı", "Messaging ban", "Susturma", "Mute", "Cihaz engeli", "Device ban",
        "Oda yasağı", "Room ban", "Raporlandı · odalarda yalnız dinleyici", "Reported · listener only in rooms",
        "Görüntü yasağı", "Video ban", "Yaptırım", "Restriction",

        /* Audit action labels */
        "Hesabı askıya aldı", "Suspended the account", "Mesaj yasağı verdi", "Issued a messaging ban", "Susturdu", "Muted",
        "Hesap askısını kaldırdı", "Lifted the account suspension", "Mesaj yasağını kaldırdı", "Lifted the messaging ban", "Susturmayı kaldırdı", "Unmuted",
        "Cihazını engelledi", "Banned the device", "Cihaz engelini kaldırdı", "Lifted the device ban",
        "Odadan çıkardı", "Removed from the room", "Odadan süreli yasakladı", "Banned from the room for a while",
        "Odadan oda kapanana kadar yasakladı", "Banned from the room until it closes", "Oda yasağını kaldırdı", "Lifted the room ban",
        "Odayı sildi", "Deleted the room", "Ghost mode açtı", "Turned ghost mode on", "Ghost mode kapattı", "Turned ghost mode off",
        "Gizli olarak odaya girdi", "Entered the room hidden", "Gizli olarak odadan çıktı", "Left the room hidden", "Odada görünür oldu", "Became visible in the room",
        "Kullanıcı adını değiştirdi", "Changed the username",
        "Premium verdi", "Granted Premium", "Premium aldı", "Removed Premium", "Admin yaptı", "Made admin", "Adminliği aldı", "Removed admin",
        "Duyuru gönderdi", "Sent an announcement", "Duyuru sildi", "Deleted an announcement",
        "Avatar ekledi", "Added an avatar", "Avatarı düzenledi", "Edited an avatar", "Avatarı aktif yaptı", "Activated an avatar",
        "Avatarı pasife aldı", "Deactivated an avatar", "Avatarı arşivledi", "Archived an avatar", "Avatarı sildi", "Deleted an avatar",
        "Örnek avatarları yükledi", "Loaded the sample avatars",

        /* Error messages */
        "Sunucu adresi ayarlanmamış", "Server address is not set",
        "Oturum doğrulanamadı, tekrar giriş yap", "Couldn't verify your session, please sign in again",
        "Bu işlem için yetkin yok", "You don't have permission for this",
        "İşlem tamamlanamadı", "Couldn't complete the action",
        "Çok fazla deneme, biraz bekle", "Too many attempts, please wait a moment",
        "Sunucu hatası ({0})", "Server error ({0})",
        "Sunucuya ulaşılamadı", "Couldn't reach the server",
        /* Auth messages */
        "Giriş başarısız", "Sign-in failed",
        "Kayıt başarısız", "Sign-up failed",
        "Şifre çok zayıf; en az 6 karakter kullan", "Password is too weak; use at least 6 characters",
        "E-posta adresi geçersiz", "Invalid email address",
        "E-posta veya şifre hatalı", "Wrong email or password",
        "Bu hesap devre dışı bırakılmış", "This account has been disabled",
        "Bu e-posta adresiyle zaten bir hesap var", "An account with this email already exists",
        "Çok fazla deneme yapıldı; biraz bekleyip tekrar dene", "Too many attempts; wait a bit and try again",
        "İnternet bağlantısı yok; bağlantını kontrol et", "No internet connection; check your connection",
        "Mevcut şifre yanlış", "Current password is wrong",
        /* Calls, gold and pokes */
        "Gelen arama dinlenemedi", "Couldn't listen for incoming calls", "İstek gönderilemedi", "Couldn't send the request",
        "💰 {0} altın gönderdi!", "💰 Sent {0} gold!", "{0} altın gönderildi", "{0} gold sent",
        "Hata oluştu", "Something went wrong", "{0} saat {1} dakika", "{0} h {1} min", "{0} dakika", "{0} min",
        "Tekrar dürtmek için {0} beklemelisin ⏳", "You need to wait {0} to poke again ⏳",
        "Bu kişiyi şimdilik dürtemezsin, o seni dürtene ya da 12 saat dolana kadar bekle ⏳",
        "You can't poke this person for now; wait until they poke you back or 12 hours pass ⏳",
        "Dürtme gönderildi 👉", "Poke sent 👉",
        "Gönderme başarısız", "Sending failed",
        /* Loading and action results */
        "Hata: {0}", "Error: {0}",
        "Odalar dinlenemedi", "Couldn't load rooms",
        "Kalıcı odalar dinlenemedi", "Couldn't load permanent rooms",
        "Moderatörler dinlenemedi", "Couldn't load moderators",
        "Yazma yasağı dinlenemedi", "Couldn't load the chat ban",
        "Tepkiler dinlenemedi", "Couldn't load reactions",
        "Altın gönderilemedi", "Couldn't send gold",
        "{0} altın eklendi", "{0} gold added",
        "Altın eklenemedi", "Couldn't add gold",
        "Premium verildi", "Premium granted",
        "Premium alındı", "Premium removed",
        "Premium durumu değiştirilemedi", "Couldn't change Premium status",
        "Admin yetkisi verildi", "Admin rights granted",
        "Admin yetkisi alındı", "Admin rights removed",
        "Yetki değiştirilemedi", "Couldn't change permissions",
        "Kullanıcı {0} saat banlandı", "User banned for {0} hours",
        "Ban uygulanamadı", "Couldn't apply the ban",
        "Kullanıcı adı değiştirildi", "Username changed",
        "Kullanıcı adı değiştirilemedi", "Couldn't change the username",
        "Ban kaldırıldı", "Ban lifted",
        "Ban kaldırılamadı", "Couldn't lift the ban",
        "Raporlama başarısız", "Report failed",
        "Bu kullanıcı zaten engellenmiş", "This user is already blocked",
        "Kullanıcı engellendi", "User blocked",
        "Kullanıcı bulunamadı", "User not found",
        "Engelleme hatası: {0}", "Block error: {0}",
        "Kod gönderilemedi, tekrar dene", "Couldn't send the code, try again",
        "Doğrulama yapılamadı", "Verification failed",
        "Altın aura", "Gold aura",
        "Neon halka", "Neon ring",
        "Pırıltı", "Sparkle",
        "Kalpler", "Hearts",
        "Kar", "Snow",
        "Yörünge", "Orbit",
        "Alev", "Flame",
        "Raporlandı", "Reported",
        "Altın bakiyesi: {0}", "Gold balance: {0}",
        "Geri", "Back",
        "Vazgeç", "Cancel",
        "Temizle", "Clear",
        "{0} sn", "{0} s",
        /* Room creation */
        "Yeni oda", "New room",
        "Oda adı", "Room name",
        "Örn. Gece muhabbeti", "e.g. Late night talk",
        "Konu", "Topic",
        " (isteğe bağlı)", " (optional)",
        "Ne konuşulacak?", "What will you talk about?",
        "Oda konusu", "Room topic",
        "Konuşmacı sayısı", "Number of speakers",
        "{0} konuşmacı", "{0} speakers",
        "Kimler girebilir?", "Who can join?",
        "Herkese açık", "Public",
        "Oda listesinde görünür", "Shown in the room list",
        "Özel", "Private",
        "Yalnızca davet ettiklerin", "Only people you invite",
        "Oda oluştur", "Create room",
        "Ücretsiz", "Free",
        "Bakiyen: ", "Your balance: ",
        "{0} altın", "{0} gold",
        "Ek oda hakkın kullanılacak · {0} hakkın var",
        "An extra room credit will be used · you have {0}",
        "Premium: bu ay {0} ücretsiz oda hakkın var",
        "Premium: you have {0} free rooms this month",
        "Yetersiz altın. Premium ile ayda 5 oda ücretsiz",
        "Not enough gold. Premium gives you 5 free rooms a month",
        "Premium ile ayda 5 oda ücretsiz", "Premium gives you 5 free rooms a month",
        /* Room settings */
        "Oda ayarları", "Room settings",
        "Ad değişikliği {0} altın · bakiyen {1}",
        "Name change {0} gold · your balance {1}",
        "Seste {0} kişi var; daha azına düşürülemez.",
        "{0} people are on stage; can't go lower than that.",
        "Odaya herkes girebilir", "Anyone can join the room",
        "Kilitli", "Locked",
        "Yalnız davet ettiklerin ve moderatörler", "Only people you invite and moderators",
        "Kaydediliyor…", "Saving…",
    )

}

package com.belrator.blurroom.shared.rooms

import com.belrator.blurroom.i18n.L

// Oda kamerası ("oda görüntüsü"): yetki kuralı, katılım sınırı ve uygulama
// içi gizlilik şartları. Tamamen saf — sabitler + karar/metin.
object RoomVideo {
    // Kameralı katılımcı üst sınırı.
    const val MAX_GRANTS = 4

    // Gizlilik şartlarının sürümü.
    const val TERMS_VERSION: Long = 1

    // Gizlilik şartları; her okumada güncel dil ile yeniden üretilir.
    val TERMS: List<String>
        get() = listOf(
            L("18 yaşından büyüğüm ve görüntüde 18 yaşından küçük kimse yer almayacak."),
            L("Çıplaklık, cinsel içerik ya da cinsel davranış göstermeyeceğim."),
            L("Şiddet, silah, uyuşturucu, kendine zarar verme ya da nefret içeren görüntü göstermeyeceğim."),
            L("Başka birini izni olmadan göstermeyeceğim; kimsenin kişisel bilgisini (kimlik, adres, belge) göstermeyeceğim."),
            L("Odadakilerin görüntüsünü kaydetmeyeceğim, ekran görüntüsü alıp paylaşmayacağım."),
            L("Görüntüm kaydedilmez; yüzümü göstermek zorunda değilim, kamerayı istediğim an kapatabilirim."),
            L("Kural ihlalinde görüntü yasağı ya da hesap kapatma uygulanabilir; suç teşkil eden durumlar yetkili makamlara bildirilir.")
        )

    // Saf yetki hesabı: kamera yalnız özel odada ve sahnedeyken açılabilir;
    // bunu kurucu ya da izinli listedeki kullanıcı yapabilir.
    fun mayUseCamera(
        isPrivate: Boolean,
        onStage: Boolean,
        isOwner: Boolean,
        allowed: List<String>,
        uid: String,
    ): Boolean =
        isPrivate && onStage && (isOwner || uid in allowed)
}

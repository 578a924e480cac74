/*
 * Shows a back-navigable legal screen with three tabs that swap between terms text, privacy text
 * and an expandable question-and-answer list. LegalScreen owns the only screen-level state, the
 * selected tab index, and a when block picks which of the three private content composables to
 * draw below the tab row. The terms and privacy lists are built from LegalSection cards whose body
 * text is supplied lazily as a string-returning lambda. The question list instead builds
 * question/answer pairs up front and renders each through FaqItem, which keeps its own open/closed
 * state and animates its arrow and answer.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.components.BlurScreen
import com.belrator.blurroom.presentation.components.glass
import com.belrator.blurroom.presentation.theme.accent
import com.belrator.blurroom.presentation.theme.accentSoft
import com.belrator.blurroom.presentation.theme.glassBorder
import com.belrator.blurroom.presentation.theme.textPrimary
import com.belrator.blurroom.presentation.theme.textSecondary
import com.belrator.blurroom.presentation.theme.textTertiary
import com.belrator.blurroom.utils.GoldPrices

/**
 * Birleşik yasal ekran — 3 sekme:
 *   - Kullanım Koşulları (EULA)
 *   - Gizlilik Politikası
 *   - Nasıl çalışır? (SSS)
 */
@Composable
fun LegalScreen(navController: NavController, initialTab: Int = 0) {
    // Seeded from initialTab only on first composition, so a later change to the initialTab
    // argument does not move the selection; with plain remember the choice is also not kept across
    // configuration changes or process recreation.
    var tab by remember { mutableStateOf(initialTab) }
    // Back press pops the navigation back stack, and the trailing lambda's parameter is the
    // padding BlurScreen hands to its content, applied on the Column below.
    BlurScreen(title = L("Yasal bilgiler"), onBack = { navController.popBackStack() }) {
        Column(Modifier.fillMaxSize().padding(it)) {
            // The transparent container and empty divider lambda remove the default tab-row
            // background and underline, so only the indicator and accentSoft content colour mark
            // the selection.
            TabRow(
                selectedTabIndex = tab, containerColor = Color.Transparent,
                contentColor = accentSoft, divider = {}
            ) {
                // Each tab writes its own fixed index into tab; selected compares against that
                // same index, so indices here must match the branches of the when below.
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = {
                    Text("Kullanım Koşulları", style = MaterialTheme.typography.labelLarge)
                })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = {
                    Text("Gizlilik", style = MaterialTheme.typography.labelLarge)
                })
                Tab(selected = tab == 2, onClick = { tab = 2 }, text = {
                    Text("Nasıl çalışır?", style = MaterialTheme.typography.labelLarge)
                })
            }
            // There is no else branch, so an initialTab outside 0 to 2 leaves the area under the
            // tabs empty while still rendering the tab row.
            when (tab) {
                0 -> TermsContent()
                1 -> PrivacyContent()
                2 -> FaqContent()
            }
        }
    }
}

// ── Kullanım Koşulları (EULA) ───────────────────────────────────────────────
@Composable private fun TermsContent() {
    // LazyColumn composes only the sections near the viewport, so each LegalSection's text lambda
    // runs when its card scrolls into view rather than all at once; cards are 16dp apart inside
    // 16dp outer padding.
    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Sections appear in the order of these item calls; each one becomes a single card with a
        // bold title and one body string, so reordering or inserting a section is just moving or
        // adding an item block.
        item { LegalSection("Genel Kabul") {
            "BlurRoom'u kullanarak bu Kullanım Koşulları'nı kabul etmiş olursunuz. Uygulamayı " +
            "kullanmaya başladığınızda bu koşulları aynen kabul etmiş sayılırsınız. " +
            "Koşullara uymadığınızda hesap askıya alınabilir veya kalıcı olarak kapatılabilir. " +
            "Bu koşullar 13 yaşından büyük kullanıcılar içindir."
        } }
        item { LegalSection("Hizmetin Tanımı") {
            "BlurRoom, kullanıcıların bulunduğu bölgede gerçek zamanlı sohbet etmesini sağlayan " +
            "ücretsiz bir mobil uygulamadır. Konumunuz yalnızca size yakın odaları göstermek için " +
            "alınır; fotoğraf depolanmaz, hiçbir sohbet kaydedilmez; sohbetler, kullanıcılar " +
            "çıktığında veya sildiğinde silinir."
        } }
        item { LegalSection("Kullanıcı Sorumluluğu") {
            "Sorumluluk yalnızca siz. Başka kullanıcıyı rahatsız edecek, şiddet içeren, ayrımcı " +
            "veya aşağılayıcı içerik paylaşıp başkalarının hareketlerinden sorumlu tutamayızsınız. " +
            "Bize paylaştığınız bilgilerin doğruluğundan da siz sorumlusunuz."
        } }
        // Bullets are plain "•" characters separated by newline escapes inside one string, since
        // LegalSection renders a single Text with no list styling.
        item { LegalSection("Yasaklı Davranışlar") {
            "• Nefret söylemi, ayrımcılık, taciz etme\n" +
            "• +18 içerik paylaşma\n" +
            "• Sahte hesap oluşturma\n" +
            "• Spam, reklam veya zararlı içerik dağıtma\n" +
            "• Toplu mesaj atma (spam botları)\n" +
            "• Müstehcen veya pornografik içerik\n" +
            "• Şiddet, terör, tehdit\n" +
            "• Kişisel veri toplama (izinsiz)\n" +
            "Bu koşullar ihlalinde kullanıcı önce uyarılır, tekrarında kalıcı olarak kapatılır. " +
            "Kapatılma işlemine ilişkin itirazlar contact@mail.example adresine iletilir."
        } }
        item { LegalSection("İçerik Sorumluluğu") {
            "Siz veya başka herhangi bir kullanıcı tarafından paylaşılan içerik, şu anki " +
            "yayın biçimiyle YTÜ Güvenlik Mühendisliği kapsamında doğrudan sorumluluk " +
            "doğurmamaktadır. Yayın formatlarımız (anlık konum ve sohbet kaydı) gereği, " +
            "paylaşılan içeriklere ilişkin uygunluk veya doğruluk kontrolü yapmamıza yönelik " +
            "teknik ya da yapısal bir altyapı bulunmamaktadır.\n\n" +
            "Kullanıcılar, uygulama içinde uygunsuz içerikler için raporlama veya engelleme " +
            "mekanizmalarını kullanabilir. Küfürlü veya uygunsuz isimlerin kullanılmasının önüne " +
            "geçmek amacıyla kullanıcılara otomatik bir model üzerinden rastgele isimler " +
            "verilmektedir. Ayrıca kişiler, kullanıcı tarafından belirlenen otomatik temizleme " +
            "sürelerine göre silinmektedir. Mesajlaşma içeriği kaydedilmez; bu süreler " +
            "tamamlandığında ya da uygulama oturumu sonlandırıldığında mesajlar sistemden " +
            "silinir."
        } }
        // The numbered sub-headings and blank lines are embedded in the body string itself, so
        // they render in the 13sp body style inside the same card rather than as separate section
        // titles.
        item { LegalSection("Veri İşleme ve Kayıt Formatı") {
            "Uygulama, sesli veya görüntülü mesaj göndermenize ve bu içerikleri aldığınıza " +
            "dair bilgilerini dinlemenize/izlemenize imkan sağlar. Kullanıcılar içerikleri " +
            "ekran görüntüsü, metin, dosya veya benzeri bir kaydedilebilir formata " +
            "dönüştürmeyecek şekilde görüntüleyebilirler.\n\n" +
            "Kullanıcıların yeni mesaj olup olmadığını anlaması amacıyla sadece mesajın " +
            "gönderim tarihi ve saati dahil olmak üzere sınırlı bilgiler AWS üzerinde " +
            "kalıcı olarak depolanır. Bu bilgiler arasında (varsa) mesajın metni, medyası " +
            "veya yazarcasına tipine dair mesajlar da bulunmaktadır. Medyaya ait bilgiler " +
            "herhangi bir cihazda kaydedilmez; yalnızca gönderim veya izleme görevini " +
            "gerçekleştirmek için geçici olarak işlenir ve işlemin ardından anında silinir.\n\n" +
            "4. Veri İşleme ve Kayıt Formatı\n\n" +
            "4.1. Uygulama, geçici bir süre için sesli, görüntülü veya dosya ekli mesajların " +
            "iletimini sağlamak amacıyla sınırlı veri işleme faaliyetinde bulunur.\n\n" +
            "4.2. Sesli ve görüntülü mesajların gönderimi veya dinlenip izlenmesi için ilgili " +
            "cihaz kamera, mikrofon veya depolama izni talep edebilir. Bu veriler yalnızca " +
            "mesaj iletme işlevi için kullanılır, cihazda depolanmaz ve işlem tamamlandıktan " +
            "sonra anında silinir.\n\n" +
            "4.3. Mesajların, dinlenip izlenip izlenmediği gibi okunma bilgileri ve gönderim " +
            "zamanı gibi parametreler cihazda kalıcı olarak tutulur; bu bilgiler zaman damgası " +
            "(timestamp) gibi teknik veriler içerir.\n\n" +
            "Uygulama, sohbet içeriklerini veya kullanıcı tarafından paylaşılan medya " +
            "dosyalarını herhangi bir cihazda kalıcı olarak depolamaz. Yalnızca teknik " +
            "meta veriler cihazda tutulur."
        } }

        // Like the other bullet sections, this is one concatenated string; a missing "\n" at the
        // end of a piece would join two bullets on one line.
        item { LegalSection("Engelleme ve Raporlama") {
            "• Herhangi bir kullanıcıyı odada listeye tıklayarak 'Engelle' diyerek engelleyebilirsiniz\n" +
            "• Engellenen kullanıcı hesabınıza erişemez, mesaj atamaz veya arama yapamaz\n" +
            "• Uygunsuz içerik gönderen kullanıcıyı raporlayabilirsiniz (in-app ya da iletisim@app.example).\n" +
            "• Raporlanan kullanıcılar 24 saat içinde incelenir; doğrulanırsa kalıcı kapatılır.\n" +
            "• Örnek Stüdyo moderatörleri, raporlara göre kullanıcı hesaplarını askıya veya kalıcı " +
            "olarak kapatabilme hakkını saklı tutar."
        } }

        // Lines after the colon are newline-separated bullets, followed by a closing sentence in
        // the same string.
        item { LegalSection("Disclaimer (Feragat)") {
            "BlurRoom engelleme sistemi maksimum çabayla çalışmakla birlikte, istismarı tamamen önlemek " +
            "mümkün değildir. Topluluk guidelines'ı saygıyla takip ettim, ancak:\n" +
            "• Her kullanıcı tarafından yapılan eylemleri kontrol edemiyorum\n" +
            "• Engelleme listesinin anında aktif olması için sistem yükseltmeleri gerekebilir\n" +
            "• Bu ihlallere yönelik tüm raporlar ciddi şekilde değerlendirilir\n" +
            "• Hesap askıya alma işlemleri, ihlalin ciddiyetine göre uygulanır\n" +
            "Kullanıcı güvenliği uygulama kurucusunun önceliğidir. Lütfen kendinize de dikkat edin."
        } }

        // The short sections below follow the same pattern: one title, one concatenated paragraph,
        // no line breaks.
        item { LegalSection("Sanal Ürünler ve Altın") {
            "Uygulama içindeki altın, avatar ve çerçeveler yalnızca BlurRoom içinde kullanılabilen " +
            "sanal ürünlerdir; gerçek paraya çevrilemez ve başka bir hesaba aktarılamaz."
        } }
        item { LegalSection("Premium Abonelik") {
            "Premium abonelik App Store veya Google Play üzerinden satın alınır ve iptal edilmediği " +
            "sürece otomatik olarak yenilenir. Aboneliği mağaza hesabınızın ayarlarından yönetebilirsiniz."
        } }
        item { LegalSection("Hesabın Silinmesi") {
            "Hesabınızı Ayarlar'ın en altındaki \"Hesabı sil\" ile silebilirsiniz. Silme talebinden " +
            "sonra hesap bir süre bekletilir; bu sürede giriş yaparsanız silme iptal olur."
        } }
        item { LegalSection("Koşullarda Değişiklik") {
            "Bu koşullar zaman zaman güncellenebilir. Güncellemeden sonra uygulamayı kullanmaya " +
            "devam etmeniz, yeni koşulları kabul ettiğiniz anlamına gelir."
        } }
        item { LegalSection("İletişim") {
            "Koşullarla ilgili sorularınız için contact@mail.example adresine yazabilirsiniz."
        } }
    }
}

// ── Gizlilik Politikası ─────────────────────────────────────────────────────
@Composable private fun PrivacyContent() {
    // Same list layout as the terms tab, 16dp padding and 16dp spacing, so both tabs scroll and
    // space their cards identically.
    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Embedded "\n\n" produces a blank line between the intro sentence and the bullet list
        // within the card.
        item { LegalSection("Bilgilerinizi Nasıl Topluyoruz?") {
            "Verilerinizi üç şekilde topluyoruz:\n\n" +
            "• Doğrudan sizden: Profil bilgileri (takma ad, avatar), gönderdiğiniz mesajlar\n" +
            "• Otomatik olarak: Cihaz tanımlayıcısı (FCM token), konum (isteğe bağlı), uygulama " +
            "kullanım istatistikleri (App Metrica)\n" +
            "• Üçüncü taraflardan: Apple/Google giriş bilgileri (Sign In with Apple / Google)"
        } }
        item { LegalSection("Verilerinizi Kullanma Amacımız") {
            "Topladığımız veriler şunlar için kullanılır:\n\n" +
            "• Hesabınızı yönetmek ve hizmeti sağlamak\n" +
            "• Tekrarlayan kullanıcı deneyimini iyileştirmek\n" +
            "• Hesabınızı güvene alma ve güvenlik sorunlarını çözmek\n" +
            "• Sorun çıktığında size ulaşmak (örn. e-posta bildirimi)\n" +
            "• Yasalar, Şartlar ve Politikalar'a uymak"
        } }
        item { LegalSection("Paylaşma") {
            "Verilerinizi beş tür alıcıyla paylaşırız:\n\n" +
            "• Hizmet tedarikçileri: Sunucu barındırma, analiz, ödeme işleme\n" +
            "• İş ortakları: Aracılı reklamcılık, pazarlama (anonim)\n" +
            "• Hukuki gereklilik: Mahkeme kararı, kamu güvenliği\n" +
            "• Devredilen sahiplik: Şirket birleşme/satın alma durumunda\n" +
            "• Yetkili bankalar: Premium abonelik ödeme işleme için"
        } }

        item { LegalSection("Verileri Saklama Süreleri") {
            "• Hesap verileri: Hesap silinmeden saklanır\n" +
            "• Alt yazıları: Kullanıcı tarafından silinemez (kendi mesajları)\n" +
            "• Raporlar: Otomatik silinmesi 90 gün\n" +
            "• Kullanım istatistikleri: Aggregate (adı gizli), 1 yıl sonra anonim hale getirilir\n" +
            "• Ödeme bilgileri: Apple/Google App Store/Play Store tarafından yasal gereği saklanır"
        } }
        // Numbered steps are literal text; the numbers are typed into the string and do not come
        // from any counter.
        item { LegalSection("Veri Silme / Hesap Silme") {
            "Hesabınızı istediğiniz anda silebilirsiniz:\n\n" +
            "1. Ayarlar → Hesabımı Sil\n" +
            "2. Silme işleminden önce uyarı penceresi gelir\n" +
            "3. 30 gün içinde geri alınabilir (soft delete)\n" +
            "4. 30 günden sonra veriler kalıcı olarak silinir\n\n" +
            "Geri çekilemez:\n" +
            "• Silmeden önce gönderdiğiniz mesajlar (başkaları alt yazısını silemez)\n" +
            "• Aggregate istatistikler (hiç kişi belirleme yapılmaz)"
        } }

        // Ends with "\n\n" gaps between paragraphs and bullets, all rendered as one Text in the
        // card.
        item { LegalSection("Çocuklar (GDPR Uyum)") {
            "BlurRoom 13 yaş altı kullanıcılar için tasarlanmamıştır. Çocuklar hakkında " +
            "kasıtlı olarak veri toplama yapmıyoruz. Eğer bir ebeveyn veya vasi içeriginden " +
            "eminim ki, 13 yaş altı bir çocuğun gezinti yapıyor varsayımı oturumundan geçtiyseniz:\n\n" +
            "• Hemen hesabı kapatma ve verileri silme isteği gönderin\n" +
            "• İletişim: help@site.example\n" +
            "• 24-48 saat içinde yanıt verilir\n\n" +
            "Botun çocukları dahil modasyon etkilerini tamamen önleyemeyeceğiniz bir " +
            "gerçektir. Durumunuzun binlerce kez algoritmasını kontrol edin ve gerekirse " +
            "hesabı faaliyetinden vazgeçin."
        } }

        item { LegalSection("GDPR Uyum") {
            "Avrupa Topluluğu'nda kullanıcılar, şu haklara sahiptir:\n\n" +
            "• Görme hakkı: Hangi veri toplandığını incelemek\n" +
            "• Düzeltme hakkı: Yanlış veri için düzeltme yapmak\n" +
            "• Silme hakkı: 'Unutulma hakkı' — verileri kalıcı olarak silmek\n" +
            "• İşlemeyi sınırlama: Modülü ya da özel bir işlevi devre dışı bırakmak\n" +
            "• Reddetme: Pazarlama amaçlı veri kullanımını durdurmak\n\n" +
            "Bu haklar, ilgili bloklama gerçekleştikten sonra 30 gün içinde " +
            "uygulanmasından doğrudan sorumlu kalıyorum ve her yıl denetimden geçiyor."
        } }
        // Last card in the privacy list; the quoted store section name is plain text, not a link.
        item { LegalSection("İletişim") {
            "Sorularınız veya gerçek zamanlı (şu anki görevle veya sonraki işletme alma formatı) " +
            "güvenlik sorunlarıyla ilgili iletişim için:\n\n" +
            "Geliştirici: Örnek Stüdyo\n" +
            "E-posta: contact@mail.example\n\n" +
            "Uygulama mağaza açıklamasında ('Bizimle İletişime Geçin' bölümünde) de bu " +
            "bilgileri bulabilirsiniz."
        } }
    }
}

// ── Nasıl çalışır? (SSS) ────────────────────────────────────────────────────
@Composable private fun FaqContent() {
    // Tighter 12dp spacing than the legal tabs because each entry is a compact collapsible card
    // rather than a full text block.
    LazyColumn(
        modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // A plain header item placed before the generated question items, so it scrolls with the
        // list.
        item {
            Text("BlurRoom nasıl çalışır?", style = MaterialTheme.typography.titleMedium,
                 color = textPrimary)
        }
        // The list and every L call in it are built each time this LazyColumn content lambda runs,
        // while each FaqItem is composed lazily. In each answer the trailing arguments are listed
        // in the order of its {0}, {1}… placeholders, e.g. the speaking answer passes 10, 30,
        // GoldPrices.speak for {0}, {1}, {2}. Amounts read from GoldPrices follow that object; the
        // bare numbers are fixed here. Duration arguments go through dk, and each pair is
        // destructured into q and a for its own item.
        listOf(
            L("Altın nasıl kazanırım?") to
                L("Ödüller ekranından her gün giriş serini sürdürürsün; 7 günü tamamlayınca 10 altın " +
                "ve ek haklar kazanırsın. Günde bir reklam izleyerek {0} altın alabilir, davet kodunla " +
                "gelen her arkadaş için altın kazanabilirsin. Premium üyelere her gün {1} altın " +
                "verilir. Dilersen Ayarlar → Altın satın al'dan da alabilirsin.", 1, 2),
            L("Oda kurmak kaça?") to
                L("Oda kurmak {0} altın. Premium üyeler ayda {1} odayı ücretsiz kurar. Oda adını " +
                "değiştirmek {2} altın.", GoldPrices.createRoom, 5, GoldPrices.renameRoom),
            L("Sesli sohbette sürem neden azalıyor?") to
                L("Sese çıkınca {0} konuşma süren olur (premium: {1}). Süre bitmeden alttaki " +
                "saat düğmesiyle {2} altına {3} uzatabilirsin (premium: {4}, günde {5} kez " +
                "ücretsiz).", dk(300), dk(500), GoldPrices.extendSession, dk(200), dk(400), 10),
            L("Sese çıkmak ücretli mi?") to
                L("Günde {0} kez ücretsiz (premium: {1}); sonrası her seferinde {2} altın.",
                  10, 30, GoldPrices.speak),
            L("Kullanıcı adımı değiştirebilir miyim?") to
                L("Evet: Ayarlar → Hesap → Kullanıcı adı. {0} günde bir ücretsiz " +
                "değiştirebilirsin; beklemek istemezsen {1} altınla hemen değiştirirsin. " +
                "Yazarken adın müsait olup olmadığı gösterilir.", 7, GoldPrices.renameSelfEarly),
            L("Avatar ve çerçeveyi nereden alırım?") to
                L("Profilinde avatarına dokunarak Avatar marketine gidersin. Bazı avatarlar " +
                "ücretsiz, bazıları altınla, yıldızla ya da premium ile açılır. \"Canlı\" " +
                "avatarların çevresinde hareketli efekt vardır; odada kartın tamamında görünür."),
            L("Yıldız nedir?") to
                L("Odada beğendiğin birine yıldız verebilirsin; herkese yalnız bir kez. " +
                "Topladığın yıldızlar profilinde görünür ve bazı avatarları açar."),
            L("Rahatsız etmeyin ne işe yarar?") to
                L("Açıkken sana sesli arama, dürtme ve arkadaşlık isteği gelmez. Ayarlar → " +
                "Gizlilik'ten açılır; açıkken profilinde görünür, oradan tek dokunuşla " +
                "kapatabilirsin."),
            L("Premium ne kazandırır?") to
                L("Daha uzun konuşma süresi, günde {0} ücretsiz süre uzatma, her gün {1} altın, " +
                "ayda {2} ücretsiz oda, günde {3} arkadaşlık isteği, okundu bilgisi, sesli mesaj, " +
                "reklamsız kullanım, premium avatar ve çerçeveler ile premium rozeti.",
                  10, 2, 5, 25),
            L("Birini engellersem ne olur?") to
                L("Engellediğin kişiyle mesajlaşma, arama ve arkadaşlık istekleri kapanır. " +
                "Engeli Ayarlar → Engellenen kullanıcılar'dan kaldırabilirsin."),
            L("Şifremi unuttum") to
                L("Giriş ekranındaki \"Şifremi unuttum\" ile e-posta adresine sıfırlama " +
                "bağlantısı gönderilir. Gelmezse spam klasörüne de bak."),
            L("Hesabımı nasıl silerim?") to
                L("Ayarlar'ın en altındaki \"Hesabı sil\" ile. Hesabın 10 gün bekletilir ve " +
                "oturumun kapanır; bu sürede giriş yaparsan silme iptal olur. 10 gün dolunca " +
                "profilin, arkadaşların, mesajların ve altının kalıcı olarak silinir; geri alınamaz."),
            L("Konuşmalar kaydediliyor mu?") to
                L("Hayır. Ses yalnız canlı sohbet sırasında iletilir, hiçbir yerde kaydedilmez."),
            L("Bize nasıl ulaşırım?") to
                L("iletisim@app.example adresine yazabilirsin; genellikle 24 saat içinde yanıt veririz.")
        ).forEach { (q, a) -> item { FaqItem(q, a) } }
    }
}

/**
 * Splits a second count into whole minutes and remaining seconds and chooses one of two templates
 * for L, the minutes-only one when no seconds remain.
 */
private fun dk(sec: Int): String {
    // Integer division and remainder: 300 gives m = 5, s = 0, while 500 gives m = 8, s = 20; a
    // negative input keeps its sign in both parts, e.g. -90 gives m = -1, s = -30.
    val m = sec / 60; val s = sec % 60
    // With s == 0 only m is passed, so dk(300) uses the one-argument template with 5, and dk(200)
    // uses the two-argument template with 3 and 20.
    return if (s == 0) L("{0} dk", m) else L("{0} dk {1} sn", m, s)
}

/**
 * Renders one collapsible card: tapping anywhere on it toggles its open flag, which drives the
 * border colour, the arrow rotation and the answer's visibility together.
 */
@Composable
private fun FaqItem(question: String, answer: String) {
    // Per-item state held by remember inside a lazy item, so it starts closed and can return to
    // closed once the item leaves composition after being scrolled away.
    var open by remember { mutableStateOf(false) }
    // Animates smoothly between 0 and 180 degrees whenever open flips, so the arrow turns to point
    // the other way once the card is expanded.
    val arrow by animateFloatAsState(if (open) 180f else 0f, label = "faqArrow")
    // Modifier order matters: glass is drawn first over the full size, clickable comes before
    // padding so the padded margins are tappable too, and the border switches to half-transparent
    // accent while open.
    Column(
        Modifier.fillMaxWidth()
            .glass(RoundedCornerShape(16.dp), border = if (open) accent.copy(alpha = 0.5f) else glassBorder)
            .clickable { open = !open }
            .padding(horizontal = 16.dp, vertical = 14.dp)
    ) {
        // Weight 1f gives the question all width left after the icon, so long questions wrap onto
        // more lines instead of pushing the arrow off the edge.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(question, fontSize = 15.sp,
                 color = textPrimary, fontWeight = FontWeight.SemiBold,
                 modifier = Modifier.weight(1f))
            // Null content description marks the arrow as decorative; rotation is applied in the
            // graphics layer, so animating it redraws without re-measuring the row.
            Icon(Icons.Default.ExpandMore, null, tint = textTertiary,
                 modifier = Modifier.graphicsLayer { rotationZ = arrow })
        }
        // Non-scoped overload, so the default fade/expand-in transitions apply
        androidx.compose.animation.AnimatedVisibility(visible = open) {
            // Top padding separates the answer from the question row only while it is shown,
            // because the padding is inside the animated block.
            Text(answer, fontSize = 14.sp,
                 color = textSecondary, lineHeight = 21.sp,
                 modifier = Modifier.padding(top = 10.dp))
        }
    }
}

// ── Section composable (EULA/Gizlilik bölümleri için) ───────────────────────
@Composable
internal fun LegalSection(title: String, content: () -> String) {
    // Card with a 0.4-alpha surfaceVariant background so the screen behind shows through slightly;
    // it is full width and relies on the list's spacing for gaps between cards.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
        )
    ) {
        Column(Modifier.padding(16.dp)) {
            // Title is bold at 15sp with an 8dp spacer below, giving a fixed heading-to-body gap
            // for every section.
            Text(title, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Spacer(Modifier.height(8.dp))
            // The content lambda is invoked here during composition, so its string is built each
            // time this card recomposes; the 20sp line height keeps multi-line bullet text
            // readable at 13sp.
            Text(content(), fontSize = 13.sp, lineHeight = 20.sp,
                 color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

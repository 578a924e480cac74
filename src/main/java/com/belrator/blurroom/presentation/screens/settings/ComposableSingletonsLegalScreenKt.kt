/*
 * Holds the fixed Compose content for the legal screens: a divider, three short labels, two muted
 * header lines, twelve numbered terms sections, seven numbered privacy sections and a bold
 * heading. Each piece is a val of an object, so its lambda is built once, when the object is first
 * used, and the same instance is handed to every composition that uses it. Each section val passes
 * a numbered title through L and gives LegalSection a body lambda. That lambda returns an English
 * or a Turkish string, depending on AppLanguage.isEnglish. Nothing here keeps state; each lambda
 * reads only theme values and the language flag at the moment it runs.
 */
package com.belrator.blurroom.presentation.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.belrator.blurroom.i18n.AppLanguage
import com.belrator.blurroom.i18n.L
import com.belrator.blurroom.presentation.theme.glassDivider

/** Static composable pieces of the terms of use, privacy policy and FAQ screens. */
internal object LegalScreenSingletons {
    /**
     * Draws a divider tinted with glassDivider from the theme package. It has no receiver, so it
     * fits any plain composable slot, not only lazy list items.
     */
    internal val `lambda$_249402365`: @Composable () -> Unit = {
        HorizontalDivider(color = glassDivider)
    }

    /**
     * The three 13.sp labels below share size and differ only in text. The first two go through L,
     * while the third passes its literal straight to Text, so only the first two depend on what L
     * returns.
     */
    internal val `lambda$1206024170`: @Composable () -> Unit = {
        Text(text = L("Kullan\u0131m Ko\u015fullar\u0131"), fontSize = 13.sp)
    }

    /**
     * Same styling as the label above. A size change meant for all three labels has to be made in
     * each of them, because no shared style value links them.
     */
    internal val `lambda$_1540097183`: @Composable () -> Unit = {
        Text(text = L("Gizlilik Politikas\u0131"), fontSize = 13.sp)
    }

    /**
     * Its text is a bare literal, with no call to L and no AppLanguage check, so it reads the same
     * in either language.
     */
    internal val `lambda$1298457058`: @Composable () -> Unit = {
        Text(text = "SSS", fontSize = 13.sp)
    }

    /**
     * A muted 12.sp line drawn as lazy list content. The LazyItemScope receiver means it can only
     * be passed where item content is expected, such as an item block. The update note and web
     * path are part of the string given to L, so editing them means changing this literal and its
     * counterpart in the privacy header.
     */
    internal val `lambda$1058429971`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = L("Son g\u00fcncelleme: 9 Aral\u0131k 2026 \u00b7 Tam metin: blurroom.app/kosullar"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }

    /**
     * Terms section 1. The section number is part of the title string, so moving this val or its
     * call site renumbers nothing, and the twelve terms titles must be kept in sequence by hand.
     */
    internal val `lambda$128234428`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("1. Hizmet ve kabul"),
            {
                // The body is a lambda, not a string, so AppLanguage.isEnglish is checked each
                // time LegalSection invokes it. When it is true the English text is returned;
                // otherwise the Turkish text is. A reader sees only one branch, so both branches
                // must state the same content.
                if (AppLanguage.isEnglish) {
                    "BlurRoom is a community app where users can open and join voice chat rooms (with camera in private rooms if the owner allows it), message each other and talk by voice. By using the app you accept these terms and the Privacy Policy."
                } else {
                    "BlurRoom, kullan\u0131c\u0131lar\u0131n sesli sohbet odalar\u0131 a\u00e7\u0131p kat\u0131labildi\u011fi (\u00f6zel odalarda kurucu izin verirse kamerayla), birbirleriyle mesajla\u015f\u0131p sesli g\u00f6r\u00fc\u015febildi\u011fi bir topluluk uygulamas\u0131d\u0131r. Uygulamay\u0131 kullanarak bu ko\u015fullar\u0131 ve Gizlilik Politikas\u0131'n\u0131 kabul etmi\u015f olursunuz."
                }
            },
        )
    }

    /**
     * Terms section 2, the adult-only rule. The same 18-and-over statement appears again as
     * privacy section 6, so a change of age limit has to be made in both sections and in both
     * languages.
     */
    internal val `lambda$413370331`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("2. Ya\u015f s\u0131n\u0131r\u0131"),
            {
                // The age here is display text only; nothing in this file checks a user's age.
                if (AppLanguage.isEnglish) {
                    "BlurRoom is for adults 18 and over only. If you are under 18 you may not create an account or use the app. Accounts found to belong to someone under 18 are closed."
                } else {
                    "BlurRoom yaln\u0131zca 18 ya\u015f\u0131ndan b\u00fcy\u00fckler i\u00e7indir. 18 ya\u015f\u0131ndan k\u00fc\u00e7\u00fckseniz hesap a\u00e7amaz ve uygulamay\u0131 kullanamazs\u0131n\u0131z. 18 ya\u015f\u0131ndan k\u00fc\u00e7\u00fck oldu\u011fu anla\u015f\u0131lan hesaplar kapat\u0131l\u0131r."
                }
            },
        )
    }

    /**
     * Terms section 3 on accounts. From here on, most bodies are bullet lists built from "• "
     * prefixes and "\n" breaks inside one string, so the list layout comes entirely from
     * characters in the literal.
     */
    internal val `lambda$698506234`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("3. Hesab\u0131n\u0131z"),
            {
                // The English and Turkish variants carry three bullets each, in the same order.
                // Adding a bullet to one branch without the other makes the two languages drift
                // apart.
                if (AppLanguage.isEnglish) {
                    "• Each person may use only one account.\n• You are responsible for keeping your account details and password secure.\n• Your username may not impersonate someone else or contain insults or obscene language."
                } else {
                    "• Her ki\u015fi yaln\u0131zca bir hesap kullanabilir.\n• Hesap bilgilerinizin ve \u015fifrenizin g\u00fcvenli\u011finden siz sorumlusunuz.\n• Kullan\u0131c\u0131 ad\u0131n\u0131z ba\u015fkas\u0131n\u0131 taklit edemez, hakaret veya m\u00fcstehcen ifade i\u00e7eremez."
                }
            },
        )
    }

    /**
     * Terms section 4, the list of prohibited behaviour. The body opens with a lead sentence and a
     * blank line ("\n\n") before the bullets, a layout several later sections reuse.
     */
    internal val `lambda$983642137`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("4. Davran\u0131\u015f kurallar\u0131"),
            {
                // Eight bullets per branch. Keep the counts matched when editing so the language
                // versions stay parallel.
                if (AppLanguage.isEnglish) {
                    "The following are prohibited:\n\n• Hate speech, harassment, threats, bullying\n• Sexual content, sexual harassment or any inappropriate content involving minors\n• Sharing your own or other people's personal information (address, phone, photos, etc.)\n• Recording or spreading other people's voices without permission\n• Spam, advertising, scams and misleading content\n• Illegal content and activities, copyright infringement\n• Impersonating someone else\n• Exploiting bugs in the app, using bots or automated tools"
                } else {
                    "A\u015fa\u011f\u0131dakiler yasakt\u0131r:\n\n• Nefret s\u00f6ylemi, taciz, tehdit, zorbal\u0131k\n• Cinsel i\u00e7erik, cinsel taciz veya k\u00fc\u00e7\u00fcklerle ilgili her t\u00fcrl\u00fc uygunsuz i\u00e7erik\n• Kendinizin ya da ba\u015fkalar\u0131n\u0131n ki\u015fisel bilgilerini (adres, telefon, foto\u011fraf vb.) payla\u015fmak\n• Ba\u015fkalar\u0131n\u0131n sesini izinsiz kaydetmek veya yaymak\n• Spam, reklam, doland\u0131r\u0131c\u0131l\u0131k ve yan\u0131lt\u0131c\u0131 i\u00e7erik\n• Yasa d\u0131\u015f\u0131 i\u00e7erik ve faaliyetler, telif hakk\u0131 ihlali\n• Ba\u015fkas\u0131n\u0131n kimli\u011fine b\u00fcr\u00fcnmek\n• Uygulaman\u0131n a\u00e7\u0131klar\u0131n\u0131 kullanmak, bot veya otomatik ara\u00e7 kullanmak"
                }
            },
        )
    }

    /**
     * Terms section 5 on moderation and sanctions. It describes muting, removal and automatic
     * suspension, but none of that behaviour is performed or triggered by this file.
     */
    internal val `lambda$1268778040`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("5. Moderasyon ve yapt\u0131r\u0131mlar"),
            {
                // Four bullets per branch. The automatic-suspension bullet gives no threshold, so
                // changes to that rule elsewhere need no edit here unless its wording stops
                // matching.
                if (AppLanguage.isEnglish) {
                    "• Room owners and moderators can mute, remove or block users in their rooms.\n• You can report users and content from within the app; reports are reviewed.\n• Accounts that break the rules may receive a messaging ban, a mute, or a temporary or permanent account closure.\n• Accounts that receive many reports in a short time may be suspended automatically for a limited period."
                } else {
                    "• Oda sahipleri ve moderat\u00f6rler odalar\u0131nda kullan\u0131c\u0131lar\u0131 susturabilir, odadan \u00e7\u0131karabilir veya engelleyebilir.\n• Kullan\u0131c\u0131lar\u0131 ve i\u00e7erikleri uygulama i\u00e7inden \u015fik\u00e2yet edebilirsiniz; \u015fik\u00e2yetler incelenir.\n• Kurallar\u0131 ihlal eden hesaplara mesaj yasa\u011f\u0131, susturma, s\u00fcreli ya da kal\u0131c\u0131 hesap kapatma uygulanabilir.\n• K\u0131sa s\u00fcrede \u00e7ok say\u0131da \u015fik\u00e2yet alan hesaplar otomatik olarak ge\u00e7ici s\u00fcreyle ask\u0131ya al\u0131nabilir."
                }
            },
        )
    }

    /**
     * Terms section 6 on gold and digital items. It is the longest terms body, with six bullets
     * per language.
     */
    internal val `lambda$1553913943`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("6. Alt\u0131n ve dijital \u00fcr\u00fcnler"),
            {
                // The purchase, transfer and refund rules stated here are text only; this object
                // enforces none of them.
                if (AppLanguage.isEnglish) {
                    "• Gold is purchased through the app store (Google Play or App Store), or earned through daily rewards and in-app events.\n• Gold is a virtual currency used only inside the app; it cannot be exchanged for real money or bought or sold outside the app.\n• Some features may require gold, such as opening a room, going on stage and extending speaking time after your free allowance, opening a received photo, and extending chat and call time.\n• You can send gold to your friends; gold that has been sent cannot be taken back and may not be used as payment for anything or for any deal outside the app.\n• Purchases are made through Google Play or the App Store; refunds are subject to that store's refund policy.\n• When an account is deleted, or closed for breaking the rules, the gold balance and purchased items are not refunded."
                } else {
                    "• Alt\u0131n; uygulama ma\u011fazas\u0131 (Google Play ya da App Store) \u00fczerinden sat\u0131n al\u0131narak, g\u00fcnl\u00fck \u00f6d\u00fcllerle veya uygulama i\u00e7i etkinliklerle kazan\u0131l\u0131r.\n• Alt\u0131n uygulama i\u00e7inde kullan\u0131lan sanal bir birimdir; ger\u00e7ek paraya \u00e7evrilemez ve uygulama d\u0131\u015f\u0131nda al\u0131n\u0131p sat\u0131lamaz.\n• Oda a\u00e7ma, \u00fccretsiz hak bittikten sonra sese \u00e7\u0131kma ve konu\u015fma s\u00fcresini uzatma, gelen foto\u011fraf\u0131 a\u00e7ma, sohbet ve arama s\u00fcresini uzatma gibi baz\u0131 \u00f6zellikler alt\u0131n gerektirebilir.\n• Alt\u0131n\u0131n\u0131z\u0131 arkada\u015flar\u0131n\u0131za g\u00f6nderebilirsiniz; g\u00f6nderilen alt\u0131n geri al\u0131namaz ve bir \u00f6deme ya da uygulama d\u0131\u015f\u0131 anla\u015fman\u0131n kar\u015f\u0131l\u0131\u011f\u0131 olarak kullan\u0131lamaz.\n• Sat\u0131n almalar Google Play ya da App Store \u00fczerinden yap\u0131l\u0131r; iadeler ilgili ma\u011fazan\u0131n iade kurallar\u0131na tabidir.\n• Hesap silindi\u011finde veya kurallar ihlal edildi\u011fi i\u00e7in kapat\u0131ld\u0131\u011f\u0131nda alt\u0131n bakiyesi ve sat\u0131n al\u0131nan \u00fcr\u00fcnler geri verilmez."
                }
            },
        )
    }

    /**
     * Terms section 7 on one-to-one messages and calls. Its limits are plain numbers inside the
     * string: a call lasts 5 minutes for free members and 10 for Premium members, and a chat lasts
     * 12 hours from the first message.
     */
    internal val `lambda$1839049846`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("7. Birebir mesajlar ve aramalar"),
            {
                // No constant ties these figures to the real call or chat limits. If those limits
                // change, both branches here must be edited by hand: for example, a 15-minute
                // Premium call means replacing "10" in the English text and its match in the
                // Turkish text.
                if (AppLanguage.isEnglish) {
                    "• One-to-one calls are voice only and only between friends; they are not listened to or recorded. A call lasts 5 minutes for free members and 10 minutes for Premium members, and can be extended with gold.\n• A chat closes 12 hours after the first message; it can be extended with gold.\n• You can send photos, view-once photos, voice messages (Premium), GIFs, replies and emoji reactions. Trying to screenshot or save a view-once photo is prohibited.\n• GIFs are provided by GIPHY; you can report inappropriate content."
                } else {
                    "• Birebir aramalar yaln\u0131zca sesli ve yaln\u0131zca arkada\u015flar aras\u0131ndad\u0131r; dinlenmez ve kaydedilmez. Bir arama \u00fccretsiz \u00fcyelerde 5, Premium \u00fcyelerde 10 dakika s\u00fcrer; alt\u0131nla uzat\u0131labilir.\n• Bir sohbet ilk mesajdan 12 saat sonra kapan\u0131r; alt\u0131nla uzat\u0131labilir.\n• Foto\u011fraf, tek seferlik foto\u011fraf, sesli mesaj (Premium), GIF, yan\u0131t ve emoji tepkisi g\u00f6nderebilirsiniz. Tek seferlik foto\u011fraf\u0131n ekran g\u00f6r\u00fcnt\u00fcs\u00fcn\u00fc almaya ya da kaydetmeye \u00e7al\u0131\u015fmak yasakt\u0131r.\n• GIF'ler GIPHY taraf\u0131ndan sa\u011flan\u0131r; uygunsuz i\u00e7eri\u011fi \u015fik\u00e2yet edebilirsiniz."
                }
            },
        )
    }

    /**
     * Terms section 8 on the auto-renewing Premium subscription.
     */
    internal val `lambda$2124185749`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("8. Premium \u00fcyelik"),
            {
                // The cancellation paths use "→" inside the string as a menu separator. The
                // 24-hour cancellation window is, like every figure in these bodies, fixed text.
                if (AppLanguage.isEnglish) {
                    "• Premium is a subscription purchased through Google Play or the App Store that renews automatically at the end of each period. Unless cancelled at least 24 hours before the period ends, it renews for the same length and price.\n• You can cancel at any time: on Android in Google Play → Subscriptions, on iPhone in Settings → Apple Account → Subscriptions. Cancellation takes effect at the end of the current period.\n• Premium benefits are listed in the app and may change over time."
                } else {
                    "• Premium, Google Play ya da App Store \u00fczerinden sat\u0131n al\u0131nan ve d\u00f6nem sonunda otomatik yenilenen bir aboneliktir. D\u00f6nem bitmeden en az 24 saat \u00f6nce iptal edilmezse ayn\u0131 s\u00fcre ve fiyatla yenilenir.\n• Aboneli\u011fi istedi\u011finiz zaman iptal edebilirsiniz: Android'de Google Play → Abonelikler, iPhone'da Ayarlar → Apple Hesab\u0131 → Abonelikler. \u0130ptal, mevcut d\u00f6nemin sonunda ge\u00e7erli olur.\n• Premium ayr\u0131cal\u0131klar\u0131 uygulama i\u00e7inde listelenir ve zamanla de\u011fi\u015febilir."
                }
            },
        )
    }

    /**
     * Terms section 9 describes the login streak and rewarded ads: missing a day resets the
     * streak, and day 7 offers a choice of rewards. The streak and reward logic are not in this
     * file.
     */
    internal val `lambda$_1885645644`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("9. G\u00fcnl\u00fck \u00f6d\u00fcller ve reklamlar"),
            {
                // The last bullet says amounts and rules may change, so this text stays accurate
                // when reward values change without an edit here.
                if (AppLanguage.isEnglish) {
                    "• Your login streak advances on your first login of each calendar day; if you miss a day the streak resets. On day 7 you choose one of the offered rewards.\n• Once a day you earn gold for a rewarded ad that you watch to the end. The reward is given after the ad provider verifies it.\n• Reward amounts and rules may be changed or removed."
                } else {
                    "• Her takvim g\u00fcn\u00fcn\u00fcn ilk giri\u015finde giri\u015f seriniz ilerler; bir g\u00fcn ka\u00e7\u0131r\u0131l\u0131rsa seri s\u0131f\u0131rlan\u0131r. 7. g\u00fcn sunulan \u00f6d\u00fcllerden birini se\u00e7ersiniz.\n• G\u00fcnde bir kez, sonuna kadar izledi\u011finiz \u00f6d\u00fcll\u00fc reklam i\u00e7in alt\u0131n kazan\u0131rs\u0131n\u0131z. \u00d6d\u00fcl, reklam sa\u011flay\u0131c\u0131s\u0131n\u0131n do\u011frulamas\u0131ndan sonra verilir.\n• \u00d6d\u00fcllerin miktar\u0131 ve kurallar\u0131 de\u011fi\u015ftirilebilir veya kald\u0131r\u0131labilir."
                }
            },
        )
    }

    /**
     * Terms section 10 on closing an account. It states a 10-day hold before permanent deletion,
     * and a sign-in during the hold cancels the deletion.
     */
    internal val `lambda$23776954`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("10. Hesab\u0131n kapat\u0131lmas\u0131"),
            {
                // A single paragraph per branch, without bullets, like sections 1, 2 and 11.
                if (AppLanguage.isEnglish) {
                    "You can close your account at any time with Settings → Delete account. The account is held for 10 days and then permanently deleted; signing in during that time cancels the deletion. BlurRoom may suspend or close your account if these terms are violated."
                } else {
                    "Hesab\u0131n\u0131z\u0131 istedi\u011finiz zaman Ayarlar → Hesab\u0131 sil ile kapatabilirsiniz. Hesap 10 g\u00fcn bekletilir, ard\u0131ndan kal\u0131c\u0131 olarak silinir; bu s\u00fcrede giri\u015f yaparsan\u0131z silme iptal olur. Ko\u015fullar\u0131n ihlali halinde BlurRoom hesab\u0131n\u0131z\u0131 ask\u0131ya alabilir veya kapatabilir."
                }
            },
        )
    }

    /**
     * Terms section 11, the liability notice.
     */
    internal val `lambda$308912857`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("11. Sorumluluk"),
            {
                // The quoted phrase uses escaped double quotes (\") so the literal stays valid
                // Kotlin. Dropping a backslash would end the string early and break compilation.
                if (AppLanguage.isEnglish) {
                    "Users are responsible for what they say and share. The app is provided \"as is\"; it is not guaranteed to work without interruption or errors."
                } else {
                    "Kullan\u0131c\u0131lar\u0131n s\u00f6yledikleri ve payla\u015ft\u0131klar\u0131 kendi sorumluluklar\u0131ndad\u0131r. Uygulama \"oldu\u011fu gibi\" sunulur; kesintisiz veya hatas\u0131z \u00e7al\u0131\u015faca\u011f\u0131 garanti edilmez."
                }
            },
        )
    }

    /**
     * Terms section 12, the last terms entry, covering changes to the terms and how to get in
     * touch.
     */
    internal val `lambda$594048760`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("12. De\u011fi\u015fiklikler ve ileti\u015fim"),
            {
                // Both branches end with the same contact address, which also appears twice in
                // privacy section 5. Changing the address therefore means editing four strings in
                // this object.
                if (AppLanguage.isEnglish) {
                    "These terms may be updated; important changes are announced in the app. For questions: help@site.example"
                } else {
                    "Bu ko\u015fullar g\u00fcncellenebilir; \u00f6nemli de\u011fi\u015fiklikler uygulama i\u00e7inden duyurulur. Sorular\u0131n\u0131z i\u00e7in: help@site.example"
                }
            },
        )
    }

    /**
     * Muted header for the privacy list, styled the same as the terms header: onSurfaceVariant
     * colour at 12.sp. The two differ only in the string passed to L, so a style change must be
     * applied to both.
     */
    internal val `lambda$_1084597390`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = L("Son g\u00fcncelleme: 9 Aral\u0131k 2026 \u00b7 Tam metin: blurroom.app/gizlilik"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }

    /**
     * Privacy section 1. Its numbering restarts at 1 because the privacy titles form a separate
     * sequence from the twelve terms titles.
     */
    internal val `lambda$_1649316645`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("1. Toplad\u0131\u011f\u0131m\u0131z Veriler"),
            {
                // Lists the data collected. It says voice and video are not recorded and that
                // one-to-one messages left undeleted are removed after 1 year. The first claim
                // repeats what terms section 7 says about calls, so wording changes should stay
                // consistent across both sections.
                if (AppLanguage.isEnglish) {
                    "We collect the following data to provide our service:\n\n• Account information: email address, username\n• Content and interactions: rooms, in-room and one-to-one messages, friendships, stars and gifts\n• Gold, purchase and reward records (we never see your card details)\n• Device information: notification token, advertising ID, usage statistics\n• Photos, voice messages and GIF links you send in chats; message replies and emoji reactions\n• Voice and video: transmitted live only, never recorded or stored\n• One-to-one messages that are not deleted are deleted automatically after 1 year"
                } else {
                    "Hizmetimizi sunmak i\u00e7in a\u015fa\u011f\u0131daki verileri topluyoruz:\n\n• Hesap bilgileri: E-posta adresi, kullan\u0131c\u0131 ad\u0131\n• \u0130\u00e7erik ve etkile\u015fimler: Odalar, oda i\u00e7i ve birebir mesajlar, arkada\u015fl\u0131klar, y\u0131ld\u0131z ve hediyeler\n• Alt\u0131n, sat\u0131n alma ve \u00f6d\u00fcl kay\u0131tlar\u0131 (kart bilgilerinizi g\u00f6rmeyiz)\n• Cihaz bilgileri: Bildirim jetonu, reklam kimli\u011fi, kullan\u0131m istatistikleri\n• Sohbette g\u00f6nderdi\u011finiz foto\u011fraf, sesli mesaj ve GIF ba\u011flant\u0131lar\u0131; mesaj yan\u0131tlar\u0131 ve emoji tepkileri\n• Ses ve g\u00f6r\u00fcnt\u00fc: Yaln\u0131zca canl\u0131 iletilir, kaydedilmez ve saklanmaz\n• Birebir mesajlar silinmezse 1 y\u0131l sonra otomatik silinir"
                }
            },
        )
    }

    /**
     * Privacy section 2, on the purposes for which collected data is used.
     */
    internal val `lambda$1783346490`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("2. Verilerin Kullan\u0131m\u0131"),
            {
                // Four short bullets follow a lead sentence and a blank line.
                if (AppLanguage.isEnglish) {
                    "We use the data we collect to:\n\n• Provide and improve the service\n• Keep accounts secure\n• Personalise the user experience\n• Meet legal obligations"
                } else {
                    "Toplad\u0131\u011f\u0131m\u0131z verileri \u015fu ama\u00e7larla kullan\u0131r\u0131z:\n\n• Hizmetin sunulmas\u0131 ve iyile\u015ftirilmesi\n• Hesap g\u00fcvenli\u011finin sa\u011flanmas\u0131\n• Kullan\u0131c\u0131 deneyiminin ki\u015fiselle\u015ftirilmesi\n• Yasal y\u00fck\u00fcml\u00fcl\u00fcklerin yerine getirilmesi"
                }
            },
        )
    }

    /**
     * Privacy section 3 on data security.
     */
    internal val `lambda$921042329`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("3. Veri G\u00fcvenli\u011fi"),
            {
                // A plain paragraph with no bullets. It states that gold, Premium and rewards
                // change only on the server; this display code neither checks nor depends on that
                // statement.
                if (AppLanguage.isEnglish) {
                    "Connections between the app and our servers are encrypted (HTTPS/TLS). Voice and video are transmitted live over an encrypted connection through LiveKit and are not recorded. Gold, Premium and rewards can only be changed by the server."
                } else {
                    "Uygulama ile sunucular aras\u0131ndaki ba\u011flant\u0131lar \u015fifrelidir (HTTPS/TLS). Ses ve g\u00f6r\u00fcnt\u00fc, LiveKit \u00fczerinden \u015fifreli ba\u011flant\u0131yla canl\u0131 iletilir ve kay\u0131t alt\u0131na al\u0131nmaz. Alt\u0131n, premium ve \u00f6d\u00fcller yaln\u0131zca sunucu taraf\u0131ndan de\u011fi\u015ftirilebilir."
                }
            },
        )
    }

    /**
     * Privacy section 4, listing the outside services the app uses.
     */
    internal val `lambda$58738168`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("4. \u00dc\u00e7\u00fcnc\u00fc Taraf Hizmetler"),
            {
                // Each bullet pairs a service with its purpose using an en dash. Adding or
                // removing a service means editing both branches so the lists keep the same length
                // and order.
                if (AppLanguage.isEnglish) {
                    "Our app uses the following third-party services:\n\n• Firebase (Google) – authentication, database, notifications, usage statistics\n• LiveKit – live voice and video transmission\n• GIPHY – searching and showing GIFs in chats (search terms are sent through our server; your IP address is visible to GIPHY when a GIF loads)\n• Railway – app server\n• Google AdMob – optional rewarded ads\n• Google Play, App Store and RevenueCat – purchases and subscriptions"
                } else {
                    "Uygulamam\u0131z a\u015fa\u011f\u0131daki \u00fc\u00e7\u00fcnc\u00fc taraf hizmetleri kullanmaktad\u0131r:\n\n• Firebase (Google) – Kimlik do\u011frulama, veritaban\u0131, bildirimler, kullan\u0131m istatistikleri\n• LiveKit – Canl\u0131 ses ve g\u00f6r\u00fcnt\u00fc iletimi\n• GIPHY – Sohbette GIF arama ve g\u00f6sterme (arama s\u00f6zc\u00fc\u011f\u00fc sunucumuz \u00fczerinden iletilir; GIF y\u00fcklenirken IP adresiniz GIPHY'ye g\u00f6r\u00fcn\u00fcr)\n• Railway – Uygulama sunucusu\n• Google AdMob – \u0130ste\u011fe ba\u011fl\u0131 \u00f6d\u00fcll\u00fc reklam\n• Google Play, App Store ve RevenueCat – Sat\u0131n alma ve abonelik"
                }
            },
        )
    }

    /**
     * Privacy section 5 on the user's data rights.
     */
    internal val `lambda$_803565993`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("5. Haklar\u0131n\u0131z"),
            {
                // After the bullets, this body adds a blank line and a contact line, so it ends on
                // plain text rather than on a bullet like most other list sections.
                if (AppLanguage.isEnglish) {
                    "Under data protection law (KVKK) you have the following rights:\n\n• The right to access your personal data\n• The right to request correction of your data\n• The right to request deletion of your data (\"right to be forgotten\")\n• The right to object to data processing\n\nFor requests: help@site.example"
                } else {
                    "KVKK kapsam\u0131nda a\u015fa\u011f\u0131daki haklara sahipsiniz:\n\n• Ki\u015fisel verilerinize eri\u015fim hakk\u0131\n• Verilerin d\u00fczeltilmesini talep etme hakk\u0131\n• Verilerin silinmesini talep etme hakk\u0131 (\u201cunutulma hakk\u0131\u201d)\n• Veri i\u015flemeye itiraz hakk\u0131\n\nTalepleriniz i\u00e7in: help@site.example"
                }
            },
        )
    }

    /**
     * Privacy section 6 restates the adult-only rule of terms section 2 from the data side, adding
     * that accounts found to belong to minors are deleted.
     */
    internal val `lambda$_1665870154`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("6. Ya\u015f s\u0131n\u0131r\u0131"),
            {
                // A single paragraph per branch, parallel in content between the two languages.
                if (AppLanguage.isEnglish) {
                    "BlurRoom is for adults 18 and over; we do not knowingly collect data from anyone under 18. If such an account is noticed, it is deleted."
                } else {
                    "BlurRoom 18 ya\u015f\u0131ndan b\u00fcy\u00fckler i\u00e7indir; 18 ya\u015f\u0131ndan k\u00fc\u00e7\u00fcklerden bilerek veri toplamay\u0131z. B\u00f6yle bir hesap fark edilirse silinir."
                }
            },
        )
    }

    /**
     * Privacy section 7, the last privacy entry, on preferences kept in local storage.
     */
    internal val `lambda$1766792981`: @Composable LazyItemScope.() -> Unit = {
        LegalSection(
            L("7. \u00c7erezler ve Yerel Depolama"),
            {
                // A two-sentence paragraph in each branch, saying that theme and language
                // preferences stay on the device.
                if (AppLanguage.isEnglish) {
                    "The app stores your preferences (theme, language) in local device storage. This data is not sent to our servers."
                } else {
                    "Uygulama, tercihlerinizi (tema, dil) yerel cihaz depolama alan\u0131nda saklar. Bu veriler sunucular\u0131m\u0131za g\u00f6nderilmez."
                }
            },
        )
    }

    /**
     * The only item in this object with a FontWeight, and at 18.sp its largest text. Like the
     * other item lambdas, it needs a LazyItemScope receiver, so it can be placed only as lazy list
     * item content.
     */
    internal val `lambda$_2119910620`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = L("S\u0131k\u00e7a Sorulan Sorular"),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

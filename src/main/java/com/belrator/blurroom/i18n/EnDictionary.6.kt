/*
 * Holds English renderings of Turkish interface text, kept as one flat array in which each Turkish
 * string sits directly before its English counterpart. The strings cover gifts, rooms, the gold
 * store, passwords, usernames, gold history, legal section headings and FAQ answers. Many entries
 * carry positional placeholders such as {0} and {1}, which are left for later substitution. The
 * English side keeps every index that the Turkish side uses, even where the wording puts them in a
 * different order.
 */
package com.belrator.blurroom.i18n

/**
 * The pairing depends only on position: the Turkish string at each even index is followed by its
 * English string at the next odd index. Adding or removing a single string would shift every later
 * pair by one, so the array must keep an even length. Strings joined with + are constant
 * expressions and count as one element each. Keys that look alike still differ in their text, for
 * example the two change-password entries that differ only in letter case. Because the function
 * uses arrayOf, every call builds a new array.
 */
class EnDictionary {

    // Alternating entries: each Turkish string is followed by its English translation.
    private fun p6(): Array<String> = arrayOf(
        "Gizli moddayken hediye g\u00f6nderemezsin", "You can't send gifts while in ghost mode",
        "{0} {1} g\u00f6nderildi!", "{0} {1} sent!",
        "Hediye olaylar\u0131 dinlenemedi", "Couldn't load gift events",
        "Yetersiz alt\u0131n bakiyesi", "Not enough gold",
        "+{0} dakika eklendi \u2705", "+{0} minutes added \u2705",
        "S\u00fcre uzat\u0131lamad\u0131 (alt\u0131n d\u00fc\u015f\u00fcld\u00fc)", "Couldn't extend the time (gold was deducted)",
        "Odadan at\u0131lamad\u0131", "Couldn't remove from the room",
        "Biri s\u00fcreni uzatt\u0131: +{0} dk", "Someone extended your time: +{0} min",
        "Odada yaln\u0131zs\u0131n \u00b7 biri gelene kadar s\u00fcren durdu", "You're alone in the room \u00b7 your time is paused until someone joins",
        "Sonra", "Later",
        "\u00d6zel odalar", "Private rooms",
        "Oda a\u00e7mak i\u00e7in gerekli", "Needed to open a room",
        "Oda olu\u015fturulamad\u0131", "Couldn't create the room",
        "{0} \u00fccretsiz oda hakk\u0131n var", "You have {0} free room credits",
        "Hen\u00fcz a\u00e7\u0131k oda yok", "No open rooms yet",
        "Hen\u00fcz \u00f6zel oda yok", "No private rooms yet",
        "Farkl\u0131 bir kelimeyle aramay\u0131 dene.", "Try searching with a different word.",
        "\u0130lk oday\u0131 sen a\u00e7, sohbeti ba\u015flat.", "Open the first room and start the conversation.",
        "Kilitli oda \ud83d\udd12 Girmek i\u00e7in davet gerekli", "Locked room \ud83d\udd12 You need an invite to join",
        "Oda kapan\u0131yor, \u015fu an kat\u0131lamazs\u0131n\u0131z", "The room is closing, you can't join right now",
        "Bu odadan \u00e7\u0131kar\u0131ld\u0131n \u00b7 oda kapanana kadar giremezsin", "You were removed from this room \u00b7 you can't join until it closes",
        "Oda dolu!", "The room is full!",
        "Her zaman a\u00e7\u0131k", "Always open",
        "\u015eu an canl\u0131", "Live now",
        "{0} oda", "{0} rooms",
        "Oda ya da konu ara", "Search rooms or topics",
        "Oda ara", "Search rooms",
        "\u00d6zel oda", "Private room",
        "Her zaman a\u00e7\u0131k oda", "Always-open room",
        "Oda sahibi ayr\u0131ld\u0131", "The room owner left",
        "Konu\u015fan kalmad\u0131", "No one is speaking",
        "Kapan\u0131yor {0}:{1}", "Closing {0}:{1}",
        "Kapan\u0131yor", "Closing",
        "Dolu", "Full",
        "Kurucusun", "You're the owner",
        "\u0130\u00e7eridesin", "You're in",
        "Her zaman a\u00e7\u0131k \u00b7 bo\u015f, ilk sen gir", "Always open \u00b7 empty, jump in",
        "Hen\u00fcz kimse yok, ilk sen gir", "No one here yet, be the first in",
        "{0} dinleyici \u00b7 sese \u00e7\u0131kan yok", "{0} listeners \u00b7 no one on stage",
        "{0} konu\u015fmac\u0131 \u00b7 {1} dinleyici", "{0} speakers \u00b7 {1} listeners",
        "G\u00f6r\u00fcnt\u00fc kurallar\u0131", "Video rules",
        "Kameran\u0131 a\u00e7\u0131nca bu odadakiler g\u00f6r\u00fcnt\u00fcn\u00fc canl\u0131 g\u00f6r\u00fcr. A\u00e7madan \u00f6nce \u015funlar\u0131 kabul etmelisin:", "When you turn on your camera, people in this room see you live. Before turning it on you must accept the following:",
        "Okudum, kabul ediyorum", "I have read and accept",
        "Kabul et ve a\u00e7", "Accept and turn on",
        "Ma\u011faza \u015fu an kullan\u0131lam\u0131yor", "The store isn't available right now",
        "Sat\u0131n al\u0131mlar\u0131n kontrol edildi", "Your purchases have been checked",
        "\u00d6demen onay bekliyor; onaylan\u0131nca hesab\u0131na ge\u00e7ecek", "Your payment is awaiting approval; it'll be added to your account once approved",
        "\u00d6deme al\u0131nd\u0131 \u00b7 alt\u0131n\u0131n birka\u00e7 saniye i\u00e7inde hesab\u0131na ge\u00e7ecek", "Payment received \u00b7 your gold will arrive in a few seconds",
        "\u00d6deme al\u0131nd\u0131 \u00b7 {0} alt\u0131n birazdan hesab\u0131na ge\u00e7ecek", "Payment received \u00b7 {0} gold will arrive shortly",
        "\u00d6deme al\u0131nd\u0131 \u00b7 premium birka\u00e7 saniye i\u00e7inde a\u00e7\u0131lacak", "Payment received \u00b7 Premium will turn on in a few seconds",
        "BlurRoom Alt\u0131n", "BlurRoom Gold",
        "Alt\u0131nla neler yapabilirsin", "What you can do with gold",
        "Paket se\u00e7", "Choose a pack",
        "\u00dccretsiz alt\u0131n", "Free gold",
        "+{0} hediye", "+{0} bonus",
        "Toplam {0} alt\u0131n", "Total {0} gold",
        "En avantajl\u0131", "Best value",
        "Bakiyen", "Your balance",
        "alt\u0131n", "gold",
        "Ne i\u015fe yarar?", "What's it for?",
        "Alt\u0131nla neler yapabilirsin?", "What can you do with gold?",
        "Oda a\u00e7", "Open a room",
        "G\u00fcnl\u00fck {0} \u00fccretsiz haktan sonra sese \u00e7\u0131k", "Go on stage after your {0} free daily turns",
        "Konu\u015fma s\u00fcreni uzat", "Extend your talk time",
        "Birebir sohbeti 6 saat uzat", "Extend a one-to-one chat by 6 hours",
        "Konu\u015fmac\u0131lara hediye g\u00f6nder", "Send gifts to speakers",
        "Arkada\u015f\u0131na alt\u0131n g\u00f6nder", "Send gold to a friend",
        "G\u00fcnl\u00fck s\u0131n\u0131rdan sonra arkada\u015fl\u0131k iste\u011fi", "Friend requests after the daily limit",
        "Odan\u0131n ad\u0131n\u0131 de\u011fi\u015ftir", "Change your room's name",
        "Avatar ve \u00e7er\u00e7eve al", "Get avatars and frames",
        "Markette", "In the market",
        "Alt\u0131n\u0131 sat\u0131n alabilir ya da \u00fccretsiz kazanabilirsin: g\u00fcnl\u00fck giri\u015f serisi, g\u00fcnde bir reklam ve arkada\u015f daveti.",
        "You can buy gold or earn it for free: daily login streak, one ad a day and inviting friends.",
        " \u015eu an kampanya var: 100 alt\u0131n ve \u00fcst\u00fc paketlerde paket kadar hediye alt\u0131n!",
        " Special offer now: packs of 100 gold and more come with the same amount as bonus gold!",
        "Alt\u0131n uygulama i\u00e7inde kullan\u0131lan sanal bir birimdir; ger\u00e7ek paraya \u00e7evrilemez ve iade edilmez.",
        "Gold is a virtual currency used inside the app; it can't be exchanged for real money and isn't refundable.",
        "\u015eifre en az {0} karakter olmal\u0131", "Password must be at least {0} characters",
        "\u015eifreler e\u015fle\u015fmiyor", "Passwords don't match",
        "\u015eifreyi de\u011fi\u015ftir", "Change password",
        "G\u00fcvenli\u011finiz i\u00e7in mevcut \u015fifrenizi do\u011frulaman\u0131z gerekmektedir.", "For your security, please confirm your current password.",
        "Mevcut \u015eifre", "Current password",
        "\u015eifreni mi unuttun?", "Forgot your password?",
        "Hesab\u0131n\u0131n e-posta adresine \u015fifre s\u0131f\u0131rlama ba\u011flant\u0131s\u0131 g\u00f6nderebiliriz.", "We can send a password reset link to your account's email address.",
        "S\u0131f\u0131rlama ba\u011flant\u0131s\u0131 g\u00f6nder", "Send reset link",
        "Yeni \u015eifre", "New password",
        "Yeni \u015eifre Tekrar", "Repeat new password",
        "\u015eifreyi De\u011fi\u015ftir", "Change password",
        "\u00c7ok Zay\u0131f", "Very weak",
        "Zay\u0131f", "Weak",
        "Orta", "Medium",
        "G\u00fc\u00e7l\u00fc", "Strong",
        "\u015eifre G\u00fcc\u00fc", "Password strength",
        "Kullan\u0131c\u0131 ad\u0131n\u0131 de\u011fi\u015ftir", "Change username",
        "{0}-{1} karakter", "{0}-{1} characters",
        "Bak\u0131l\u0131yor\u2026", "Checking\u2026",
        "\u2713 M\u00fcsait", "\u2713 Available",
        "\u015eu an kontrol edilemedi; de\u011fi\u015ftirirken yeniden denetlenir", "Couldn't check right now; it will be checked again when you change it",
        "\u00dccretsiz de\u011fi\u015fikli\u011fe {0} var. Hemen de\u011fi\u015ftirmek {1} alt\u0131n.", "{0} until your free change. Changing now costs {1} gold.",
        "\u015eimdi \u00fccretsiz de\u011fi\u015ftirebilirsin. Sonraki \u00fccretsiz de\u011fi\u015fiklik {0} g\u00fcn sonra.", "You can change it for free now. The next free change is in {0} days.",
        "Bakiyen {0} alt\u0131n \u00b7 {1} alt\u0131n gerekli", "Your balance {0} gold \u00b7 {1} gold needed",
        "Hemen de\u011fi\u015ftir \u00b7 ", "Change now \u00b7 ",
        "Alt\u0131n ge\u00e7mi\u015fi", "Gold history",
        "Bakiye", "Balance",
        "Kazan\u0131lan", "Earned",
        "Harcanan", "Spent",
        "\u0130\u015flem yok", "No transactions",
        "Hen\u00fcz alt\u0131n kazanmad\u0131n.", "You haven't earned any gold yet.",
        "Hen\u00fcz alt\u0131n harcamad\u0131n.", "You haven't spent any gold yet.",
        "Alt\u0131n hareketlerin burada listelenir.", "Your gold transactions are listed here.",
        "Hediye: {0} {1}", "Gift: {0} {1}",
        "Yasal bilgiler", "Legal information",
        "Son g\u00fcncelleme: 9 Aral\u0131k 2026 \u00b7 Tam metin: legal-pages.example/kosullar", "Last updated: 9 December 2026 \u00b7 Full text: legal-pages.example/kosullar",
        "1. Hizmet ve kabul", "1. Service and acceptance",
        "2. Ya\u015f s\u0131n\u0131r\u0131", "2. Age limit",
        "3. Hesab\u0131n\u0131z", "3. Your account",
        "4. Davran\u0131\u015f kurallar\u0131", "4. Rules of conduct",
        "5. Moderasyon ve yapt\u0131r\u0131mlar", "5. Moderation and penalties",
        "6. Alt\u0131n ve dijital \u00fcr\u00fcnler", "6. Gold and digital items",
        "7. Birebir mesajlar ve aramalar", "7. One-to-one messages and calls",
        "8. Premium \u00fcyelik", "8. Premium membership",
        "9. G\u00fcnl\u00fck \u00f6d\u00fcller ve reklamlar", "9. Daily rewards and ads",
        "10. Hesab\u0131n kapat\u0131lmas\u0131", "10. Closing your account",
        "11. Sorumluluk", "11. Liability",
        "12. De\u011fi\u015fiklikler ve ileti\u015fim", "12. Changes and contact",
        "Son g\u00fcncelleme: 9 Aral\u0131k 2026 \u00b7 Tam metin: legal-pages.example/gizlilik", "Last updated: 9 December 2026 \u00b7 Full text: legal-pages.example/gizlilik",
        "1. Toplad\u0131\u011f\u0131m\u0131z Veriler", "1. Data we collect",
        "2. Verilerin Kullan\u0131m\u0131", "2. How we use data",
        "3. Veri G\u00fcvenli\u011fi", "3. Data security",
        "4. \u00dc\u00e7\u00fcnc\u00fc Taraf Hizmetler", "4. Third-party services",
        "5. Haklar\u0131n\u0131z", "5. Your rights",
        "6. Ya\u015f s\u0131n\u0131r\u0131", "6. Age limit",
        "7. \u00c7erezler ve Yerel Depolama", "7. Cookies and local storage",
        "S\u0131k\u00e7a Sorulan Sorular", "Frequently Asked Questions",
        "Alt\u0131n nas\u0131l kazan\u0131r\u0131m?", "How do I earn gold?",
        "\u00d6d\u00fcller ekran\u0131ndan her g\u00fcn giri\u015f serini s\u00fcrd\u00fcr\u00fcrs\u00fcn; 7 g\u00fcn\u00fc tamamlay\u0131nca " +
            "10 alt\u0131n ve ek haklar kazan\u0131rs\u0131n. G\u00fcnde bir reklam izleyerek {0} " +
            "alt\u0131n alabilir, davet kodunla gelen her arkada\u015f i\u00e7in alt\u0131n " +
            "kazanabilirsin. Premium \u00fcyelere her g\u00fcn {1} alt\u0131n verilir. " +
            "Dilersen Ayarlar \u2192 Alt\u0131n sat\u0131n al'dan da alabilirsin.",
        "Keep your login streak going in the Rewards screen; complete 7 days to earn 10 gold and extra allowances. You can get {0} gold by watching one ad a day, and earn gold for every friend who joins with your invite code. Premium members get {1} gold every day. You can also buy gold in Settings \u2192 Buy gold.",
        "Oda kurmak ka\u00e7a?", "How much does it cost to open a room?",
        "Oda kurmak {0} alt\u0131n. Premium \u00fcyeler ayda {1} oday\u0131 \u00fccretsiz kurar. Oda ad\u0131n\u0131 de\u011fi\u015ftirmek {2} alt\u0131n.",
        "Opening a room costs {0} gold. Premium members open {1} rooms a month for free. Changing a room's name costs {2} gold.",
        "Sesli sohbette s\u00fcrem neden azal\u0131yor?", "Why does my time go down in voice chat?",
        "Sese \u00e7\u0131k\u0131nca {0} konu\u015fma s\u00fcren olur (premium: {1}). S\u00fcre " +
            "bitmeden alttaki saat d\u00fc\u011fmesiyle {2} alt\u0131na {3} uzatabilirsin " +
            "(premium: {4}, g\u00fcnde {5} kez \u00fccretsiz).",
        "When you go on stage you get {0} of talk time (Premium: {1}). Before it runs out you can extend it by {3} for {2} gold with the clock button below (Premium: {4}, free {5} times a day).",
        "Sese \u00e7\u0131kmak \u00fccretli mi?", "Does going on stage cost anything?",
        "G\u00fcnde {0} kez \u00fccretsiz (premium: {1}); sonras\u0131 her seferinde {2} alt\u0131n.",
        "Free {0} times a day (Premium: {1}); after that {2} gold each time.",
        "Kullan\u0131c\u0131 ad\u0131m\u0131 de\u011fi\u015ftirebilir miyim?", "Can I change my username?",
        "Evet: Ayarlar \u2192 Hesap \u2192 Kullan\u0131c\u0131 ad\u0131. {0} g\u00fcnde bir " +
            "\u00fccretsiz de\u011fi\u015ftirebilirsin; beklemek istemezsen {1} alt\u0131nla " +
            "hemen de\u011fi\u015ftirirsin. Yazarken ad\u0131n m\u00fcsait olup olmad\u0131\u011f\u0131 g\u00f6sterilir.",
        "Yes: Settings \u2192 Account \u2192 Username. You can change it for free once every {0} days; if you don't want to wait, you can change it right away for {1} gold. As you type, it shows whether the name is available.",
        "Avatar ve \u00e7er\u00e7eveyi nereden al\u0131r\u0131m?", "Where do I get avatars and frames?",
        "Profilinde avatar\u0131na dokunarak Avatar marketine gidersin. Baz\u0131 avatarlar " +
            "\u00fccretsiz, baz\u0131lar\u0131 alt\u0131nla, y\u0131ld\u0131zla ya da premium ile a\u00e7\u0131l\u0131r. " +
            "\"Canl\u0131\" avatarlar\u0131n \u00e7evresinde hareketli efekt vard\u0131r; odada " +
            "kart\u0131n tamam\u0131nda g\u00f6r\u00fcn\u00fcr.",
        "Tap your avatar on your profile to go to the Avatar market. Some avatars are free, others unlock with gold, stars or Premium. \"Live\" avatars have an animated effect around them; in rooms it covers your whole card.",
        "Y\u0131ld\u0131z nedir?", "What are stars?",
        "Odada be\u011fendi\u011fin birine y\u0131ld\u0131z verebilirsin; herkese yaln\u0131z bir kez. " +
            "Toplad\u0131\u011f\u0131n y\u0131ld\u0131zlar profilinde g\u00f6r\u00fcn\u00fcr ve baz\u0131 avatarlar\u0131 a\u00e7ar.",
        "In a room you can give a star to someone you like; only once per person. The stars you collect show on your profile and unlock some avatars.",
        "Rahats\u0131z etmeyin ne i\u015fe yarar?", "What does Do not disturb do?",
        "A\u00e7\u0131kken sana sesli arama, d\u00fcrtme ve arkada\u015fl\u0131k iste\u011fi gelmez. " +
            "Ayarlar \u2192 Gizlilik'ten a\u00e7\u0131l\u0131r; a\u00e7\u0131kken profilinde " +
            "g\u00f6r\u00fcn\u00fcr, oradan tek dokunu\u015fla kapatabilirsin.",
        "While it's on, you won't get voice calls, pokes or friend requests. Turn it on in Settings \u2192 Privacy; while it's on it shows on your profile, where you can turn it off with one tap.",
        "Premium ne kazand\u0131r\u0131r?", "What does Premium give me?",
        "Daha uzun konu\u015fma s\u00fcresi, g\u00fcnde {0} \u00fccretsiz s\u00fcre uzatma, her g\u00fcn " +
            "{1} alt\u0131n, ayda {2} \u00fccretsiz oda, g\u00fcnde {3} arkada\u015fl\u0131k " +
            "iste\u011fi, okundu bilgisi, sesli mesaj, reklams\u0131z kullan\u0131m, premium " +
            "avatar ve \u00e7er\u00e7eveler ile premium rozeti.",
        "Longer talk time, {0} free time extensions a day, {1} gold every day, {2} free rooms a month, {3} friend requests a day, read receipts, voice messages, no ads, Premium avatars and frames, and the Premium badge.",
        "Birini engellersem ne olur?", "What happens if I block someone?",
    )

}

/*
 * Maps two string keys, cancel and ok, to the per-locale entries that Compose Multiplatform
 * resources reads at runtime. Callers reach them through the extension properties on Res.string.
 * Those properties forward to lazily built StringResource values held in one internal object. Each
 * value lists one ResourceItem per supported locale, plus a final item with no qualifiers that
 * acts as the default. A ResourceItem names the compiled strings file for its locale, a byte
 * offset into that file and a byte length. Nothing changes after first access: each lazy property
 * builds its item set once and then keeps returning that same instance.
 */
package daltezo.preference.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.RegionQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Extension getter on the Res.string receiver, internal so only this module sees it. Every call
 * re-reads String0_commonMain.cancel. The first read runs the lazy initializer, and later reads
 * return the stored StringResource without rebuilding the item set, so reading it repeatedly
 * during composition stays cheap. The returned value is what gets passed to the Compose resources
 * string lookup functions.
 */
internal val Res.string.cancel: StringResource
  get() = String0_commonMain.cancel

/**
 * Forwards to the ok value in the same way as the cancel getter. The two lazy values are
 * independent, so reading ok never builds the cancel item set, and reading cancel never builds
 * this one.
 */
internal val Res.string.ok: StringResource
  get() = String0_commonMain.ok

/**
 * Holder for both StringResource values. The opt-in is needed because the StringResource and
 * ResourceItem constructors used below are marked with InternalResourceApi, and the compiler
 * reports their use without it. The object is initialised on first access, and that step only
 * creates the two lazy delegates, not the item sets. In every compiled file listed here the cancel
 * data starts at byte 10, and the ok data starts one byte after cancel ends. The two offset tables
 * must therefore stay in step with each other and with the files.
 */
@OptIn(InternalResourceApi::class)
internal object String0_commonMain {
  /**
   * Built under Kotlin's default synchronized lazy mode, so concurrent first reads still produce a
   * single instance. Every item starts at offset 10, and only the length varies by locale. It is
   * 22 bytes for entries such as en-rAU, the three zh regions and the default, 70 for ne, and 434
   * for en-rXC. If the text in a compiled file changes, its length here and the matching ok offset
   * below must change together.
   */
  public val cancel: StringResource by lazy { 
      // The arguments are the id string:cancel, the key cancel and the item set. Resolution picks
      // the item whose qualifiers best match the current environment. A pt-BR environment gets the
      // item with pt plus BR. A pt environment with a region that has no item of its own falls
      // back to the plain pt item. A language with no item at all falls to the last entry, whose
      // empty qualifier set points at the unqualified values directory.
      StringResource("string:cancel", "cancel", setOf(
          ResourceItem(setOf(LanguageQualifier("af")), "composeResources/daltezo.preference.generated.resources/values-af/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("am")), "composeResources/daltezo.preference.generated.resources/values-am/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("ar")), "composeResources/daltezo.preference.generated.resources/values-ar/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("as")), "composeResources/daltezo.preference.generated.resources/values-as/strings.commonMain.cvr", 10, 50),
          ResourceItem(setOf(LanguageQualifier("az")), "composeResources/daltezo.preference.generated.resources/values-az/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("be")), "composeResources/daltezo.preference.generated.resources/values-be/strings.commonMain.cvr", 10, 38),
          ResourceItem(setOf(LanguageQualifier("bg")), "composeResources/daltezo.preference.generated.resources/values-bg/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("bn")), "composeResources/daltezo.preference.generated.resources/values-bn/strings.commonMain.cvr", 10, 54),
          ResourceItem(setOf(LanguageQualifier("bs")), "composeResources/daltezo.preference.generated.resources/values-bs/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("ca")), "composeResources/daltezo.preference.generated.resources/values-ca/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("cs")), "composeResources/daltezo.preference.generated.resources/values-cs/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("da")), "composeResources/daltezo.preference.generated.resources/values-da/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("de")), "composeResources/daltezo.preference.generated.resources/values-de/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("el")), "composeResources/daltezo.preference.generated.resources/values-el/strings.commonMain.cvr", 10, 34),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("AU")), "composeResources/daltezo.preference.generated.resources/values-en-rAU/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("CA")), "composeResources/daltezo.preference.generated.resources/values-en-rCA/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("GB")), "composeResources/daltezo.preference.generated.resources/values-en-rGB/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("IN")), "composeResources/daltezo.preference.generated.resources/values-en-rIN/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("XC")), "composeResources/daltezo.preference.generated.resources/values-en-rXC/strings.commonMain.cvr", 10, 434),
          ResourceItem(setOf(LanguageQualifier("es"), RegionQualifier("US")), "composeResources/daltezo.preference.generated.resources/values-es-rUS/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("es")), "composeResources/daltezo.preference.generated.resources/values-es/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("et")), "composeResources/daltezo.preference.generated.resources/values-et/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("eu")), "composeResources/daltezo.preference.generated.resources/values-eu/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("fa")), "composeResources/daltezo.preference.generated.resources/values-fa/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("fi")), "composeResources/daltezo.preference.generated.resources/values-fi/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("fr"), RegionQualifier("CA")), "composeResources/daltezo.preference.generated.resources/values-fr-rCA/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("fr")), "composeResources/daltezo.preference.generated.resources/values-fr/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("gl")), "composeResources/daltezo.preference.generated.resources/values-gl/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("gu")), "composeResources/daltezo.preference.generated.resources/values-gu/strings.commonMain.cvr", 10, 38),
          ResourceItem(setOf(LanguageQualifier("hi")), "composeResources/daltezo.preference.generated.resources/values-hi/strings.commonMain.cvr", 10, 50),
          ResourceItem(setOf(LanguageQualifier("hr")), "composeResources/daltezo.preference.generated.resources/values-hr/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("hu")), "composeResources/daltezo.preference.generated.resources/values-hu/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("hy")), "composeResources/daltezo.preference.generated.resources/values-hy/strings.commonMain.cvr", 10, 38),
          ResourceItem(setOf(LanguageQualifier("in")), "composeResources/daltezo.preference.generated.resources/values-in/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("is")), "composeResources/daltezo.preference.generated.resources/values-is/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("it")), "composeResources/daltezo.preference.generated.resources/values-it/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("iw")), "composeResources/daltezo.preference.generated.resources/values-iw/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("ja")), "composeResources/daltezo.preference.generated.resources/values-ja/strings.commonMain.cvr", 10, 34),
          ResourceItem(setOf(LanguageQualifier("ka")), "composeResources/daltezo.preference.generated.resources/values-ka/strings.commonMain.cvr", 10, 46),
          ResourceItem(setOf(LanguageQualifier("kk")), "composeResources/daltezo.preference.generated.resources/values-kk/strings.commonMain.cvr", 10, 38),
          ResourceItem(setOf(LanguageQualifier("km")), "composeResources/daltezo.preference.generated.resources/values-km/strings.commonMain.cvr", 10, 46),
          ResourceItem(setOf(LanguageQualifier("kn")), "composeResources/daltezo.preference.generated.resources/values-kn/strings.commonMain.cvr", 10, 50),
          ResourceItem(setOf(LanguageQualifier("ko")), "composeResources/daltezo.preference.generated.resources/values-ko/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("ky")), "composeResources/daltezo.preference.generated.resources/values-ky/strings.commonMain.cvr", 10, 50),
          ResourceItem(setOf(LanguageQualifier("lo")), "composeResources/daltezo.preference.generated.resources/values-lo/strings.commonMain.cvr", 10, 42),
          ResourceItem(setOf(LanguageQualifier("lt")), "composeResources/daltezo.preference.generated.resources/values-lt/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("lv")), "composeResources/daltezo.preference.generated.resources/values-lv/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("mk")), "composeResources/daltezo.preference.generated.resources/values-mk/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("ml")), "composeResources/daltezo.preference.generated.resources/values-ml/strings.commonMain.cvr", 10, 54),
          ResourceItem(setOf(LanguageQualifier("mn")), "composeResources/daltezo.preference.generated.resources/values-mn/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("mr")), "composeResources/daltezo.preference.generated.resources/values-mr/strings.commonMain.cvr", 10, 46),
          ResourceItem(setOf(LanguageQualifier("ms")), "composeResources/daltezo.preference.generated.resources/values-ms/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("my")), "composeResources/daltezo.preference.generated.resources/values-my/strings.commonMain.cvr", 10, 50),
          ResourceItem(setOf(LanguageQualifier("nb")), "composeResources/daltezo.preference.generated.resources/values-nb/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("ne")), "composeResources/daltezo.preference.generated.resources/values-ne/strings.commonMain.cvr", 10, 70),
          ResourceItem(setOf(LanguageQualifier("nl")), "composeResources/daltezo.preference.generated.resources/values-nl/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("or")), "composeResources/daltezo.preference.generated.resources/values-or/strings.commonMain.cvr", 10, 62),
          ResourceItem(setOf(LanguageQualifier("pa")), "composeResources/daltezo.preference.generated.resources/values-pa/strings.commonMain.cvr", 10, 42),
          ResourceItem(setOf(LanguageQualifier("pl")), "composeResources/daltezo.preference.generated.resources/values-pl/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")), "composeResources/daltezo.preference.generated.resources/values-pt-rBR/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("PT")), "composeResources/daltezo.preference.generated.resources/values-pt-rPT/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("pt")), "composeResources/daltezo.preference.generated.resources/values-pt/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("ro")), "composeResources/daltezo.preference.generated.resources/values-ro/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("ru")), "composeResources/daltezo.preference.generated.resources/values-ru/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("si")), "composeResources/daltezo.preference.generated.resources/values-si/strings.commonMain.cvr", 10, 62),
          ResourceItem(setOf(LanguageQualifier("sk")), "composeResources/daltezo.preference.generated.resources/values-sk/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("sl")), "composeResources/daltezo.preference.generated.resources/values-sl/strings.commonMain.cvr", 10, 26),
          ResourceItem(setOf(LanguageQualifier("sq")), "composeResources/daltezo.preference.generated.resources/values-sq/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("sr")), "composeResources/daltezo.preference.generated.resources/values-sr/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("sv")), "composeResources/daltezo.preference.generated.resources/values-sv/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("sw")), "composeResources/daltezo.preference.generated.resources/values-sw/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("ta")), "composeResources/daltezo.preference.generated.resources/values-ta/strings.commonMain.cvr", 10, 50),
          ResourceItem(setOf(LanguageQualifier("te")), "composeResources/daltezo.preference.generated.resources/values-te/strings.commonMain.cvr", 10, 62),
          ResourceItem(setOf(LanguageQualifier("th")), "composeResources/daltezo.preference.generated.resources/values-th/strings.commonMain.cvr", 10, 38),
          ResourceItem(setOf(LanguageQualifier("tl")), "composeResources/daltezo.preference.generated.resources/values-tl/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("tr")), "composeResources/daltezo.preference.generated.resources/values-tr/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("uk")), "composeResources/daltezo.preference.generated.resources/values-uk/strings.commonMain.cvr", 10, 38),
          ResourceItem(setOf(LanguageQualifier("ur")), "composeResources/daltezo.preference.generated.resources/values-ur/strings.commonMain.cvr", 10, 42),
          ResourceItem(setOf(LanguageQualifier("uz")), "composeResources/daltezo.preference.generated.resources/values-uz/strings.commonMain.cvr", 10, 30),
          ResourceItem(setOf(LanguageQualifier("vi")), "composeResources/daltezo.preference.generated.resources/values-vi/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("zh"), RegionQualifier("CN")), "composeResources/daltezo.preference.generated.resources/values-zh-rCN/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("zh"), RegionQualifier("HK")), "composeResources/daltezo.preference.generated.resources/values-zh-rHK/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("zh"), RegionQualifier("TW")), "composeResources/daltezo.preference.generated.resources/values-zh-rTW/strings.commonMain.cvr", 10, 22),
          ResourceItem(setOf(LanguageQualifier("zu")), "composeResources/daltezo.preference.generated.resources/values-zu/strings.commonMain.cvr", 10, 26),
          ResourceItem(emptySet(), "composeResources/daltezo.preference.generated.resources/values/strings.commonMain.cvr", 10, 22),
      ))
  }

  /**
   * Same structure as cancel, but each offset comes from the cancel entry for the same file:
   * cancel offset plus cancel length plus one. For af that gives 10 + 30 + 1 = 41, with a length
   * of 14. For the default file it gives 10 + 22 + 1 = 33, with a length of 14. For en-rXC it
   * gives 10 + 434 + 1 = 445, with a length of 422. This holds for every locale listed, so
   * resizing the cancel text in any compiled file shifts the ok offset for that file.
   */
  public val ok: StringResource by lazy { 
      // Uses the id string:ok and the key ok, with the same locale list and the same unqualified
      // fallback as cancel. Both keys therefore resolve to the same file in any environment and
      // differ only in the byte range read. Lengths run from 14 bytes for many locales up to 46
      // for km, and 422 for en-rXC.
      StringResource("string:ok", "ok", setOf(
          ResourceItem(setOf(LanguageQualifier("af")), "composeResources/daltezo.preference.generated.resources/values-af/strings.commonMain.cvr", 41, 14),
          ResourceItem(setOf(LanguageQualifier("am")), "composeResources/daltezo.preference.generated.resources/values-am/strings.commonMain.cvr", 37, 18),
          ResourceItem(setOf(LanguageQualifier("ar")), "composeResources/daltezo.preference.generated.resources/values-ar/strings.commonMain.cvr", 41, 26),
          ResourceItem(setOf(LanguageQualifier("as")), "composeResources/daltezo.preference.generated.resources/values-as/strings.commonMain.cvr", 61, 38),
          ResourceItem(setOf(LanguageQualifier("az")), "composeResources/daltezo.preference.generated.resources/values-az/strings.commonMain.cvr", 41, 14),
          ResourceItem(setOf(LanguageQualifier("be")), "composeResources/daltezo.preference.generated.resources/values-be/strings.commonMain.cvr", 49, 18),
          ResourceItem(setOf(LanguageQualifier("bg")), "composeResources/daltezo.preference.generated.resources/values-bg/strings.commonMain.cvr", 41, 14),
          ResourceItem(setOf(LanguageQualifier("bn")), "composeResources/daltezo.preference.generated.resources/values-bn/strings.commonMain.cvr", 65, 38),
          ResourceItem(setOf(LanguageQualifier("bs")), "composeResources/daltezo.preference.generated.resources/values-bs/strings.commonMain.cvr", 37, 18),
          ResourceItem(setOf(LanguageQualifier("ca")), "composeResources/daltezo.preference.generated.resources/values-ca/strings.commonMain.cvr", 41, 22),
          ResourceItem(setOf(LanguageQualifier("cs")), "composeResources/daltezo.preference.generated.resources/values-cs/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("da")), "composeResources/daltezo.preference.generated.resources/values-da/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("de")), "composeResources/daltezo.preference.generated.resources/values-de/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("el")), "composeResources/daltezo.preference.generated.resources/values-el/strings.commonMain.cvr", 45, 14),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("AU")), "composeResources/daltezo.preference.generated.resources/values-en-rAU/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("CA")), "composeResources/daltezo.preference.generated.resources/values-en-rCA/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("GB")), "composeResources/daltezo.preference.generated.resources/values-en-rGB/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("IN")), "composeResources/daltezo.preference.generated.resources/values-en-rIN/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("en"), RegionQualifier("XC")), "composeResources/daltezo.preference.generated.resources/values-en-rXC/strings.commonMain.cvr", 445, 422),
          ResourceItem(setOf(LanguageQualifier("es"), RegionQualifier("US")), "composeResources/daltezo.preference.generated.resources/values-es-rUS/strings.commonMain.cvr", 37, 22),
          ResourceItem(setOf(LanguageQualifier("es")), "composeResources/daltezo.preference.generated.resources/values-es/strings.commonMain.cvr", 37, 22),
          ResourceItem(setOf(LanguageQualifier("et")), "composeResources/daltezo.preference.generated.resources/values-et/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("eu")), "composeResources/daltezo.preference.generated.resources/values-eu/strings.commonMain.cvr", 33, 18),
          ResourceItem(setOf(LanguageQualifier("fa")), "composeResources/daltezo.preference.generated.resources/values-fa/strings.commonMain.cvr", 33, 26),
          ResourceItem(setOf(LanguageQualifier("fi")), "composeResources/daltezo.preference.generated.resources/values-fi/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("fr"), RegionQualifier("CA")), "composeResources/daltezo.preference.generated.resources/values-fr-rCA/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("fr")), "composeResources/daltezo.preference.generated.resources/values-fr/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("gl")), "composeResources/daltezo.preference.generated.resources/values-gl/strings.commonMain.cvr", 37, 22),
          ResourceItem(setOf(LanguageQualifier("gu")), "composeResources/daltezo.preference.generated.resources/values-gu/strings.commonMain.cvr", 49, 22),
          ResourceItem(setOf(LanguageQualifier("hi")), "composeResources/daltezo.preference.generated.resources/values-hi/strings.commonMain.cvr", 61, 34),
          ResourceItem(setOf(LanguageQualifier("hr")), "composeResources/daltezo.preference.generated.resources/values-hr/strings.commonMain.cvr", 37, 18),
          ResourceItem(setOf(LanguageQualifier("hu")), "composeResources/daltezo.preference.generated.resources/values-hu/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("hy")), "composeResources/daltezo.preference.generated.resources/values-hy/strings.commonMain.cvr", 49, 18),
          ResourceItem(setOf(LanguageQualifier("in")), "composeResources/daltezo.preference.generated.resources/values-in/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("is")), "composeResources/daltezo.preference.generated.resources/values-is/strings.commonMain.cvr", 41, 22),
          ResourceItem(setOf(LanguageQualifier("it")), "composeResources/daltezo.preference.generated.resources/values-it/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("iw")), "composeResources/daltezo.preference.generated.resources/values-iw/strings.commonMain.cvr", 41, 26),
          ResourceItem(setOf(LanguageQualifier("ja")), "composeResources/daltezo.preference.generated.resources/values-ja/strings.commonMain.cvr", 45, 14),
          ResourceItem(setOf(LanguageQualifier("ka")), "composeResources/daltezo.preference.generated.resources/values-ka/strings.commonMain.cvr", 57, 14),
          ResourceItem(setOf(LanguageQualifier("kk")), "composeResources/daltezo.preference.generated.resources/values-kk/strings.commonMain.cvr", 49, 30),
          ResourceItem(setOf(LanguageQualifier("km")), "composeResources/daltezo.preference.generated.resources/values-km/strings.commonMain.cvr", 57, 46),
          ResourceItem(setOf(LanguageQualifier("kn")), "composeResources/daltezo.preference.generated.resources/values-kn/strings.commonMain.cvr", 61, 22),
          ResourceItem(setOf(LanguageQualifier("ko")), "composeResources/daltezo.preference.generated.resources/values-ko/strings.commonMain.cvr", 33, 18),
          ResourceItem(setOf(LanguageQualifier("ky")), "composeResources/daltezo.preference.generated.resources/values-ky/strings.commonMain.cvr", 61, 26),
          ResourceItem(setOf(LanguageQualifier("lo")), "composeResources/daltezo.preference.generated.resources/values-lo/strings.commonMain.cvr", 53, 34),
          ResourceItem(setOf(LanguageQualifier("lt")), "composeResources/daltezo.preference.generated.resources/values-lt/strings.commonMain.cvr", 37, 18),
          ResourceItem(setOf(LanguageQualifier("lv")), "composeResources/daltezo.preference.generated.resources/values-lv/strings.commonMain.cvr", 33, 18),
          ResourceItem(setOf(LanguageQualifier("mk")), "composeResources/daltezo.preference.generated.resources/values-mk/strings.commonMain.cvr", 41, 26),
          ResourceItem(setOf(LanguageQualifier("ml")), "composeResources/daltezo.preference.generated.resources/values-ml/strings.commonMain.cvr", 65, 22),
          ResourceItem(setOf(LanguageQualifier("mn")), "composeResources/daltezo.preference.generated.resources/values-mn/strings.commonMain.cvr", 41, 18),
          ResourceItem(setOf(LanguageQualifier("mr")), "composeResources/daltezo.preference.generated.resources/values-mr/strings.commonMain.cvr", 57, 38),
          ResourceItem(setOf(LanguageQualifier("ms")), "composeResources/daltezo.preference.generated.resources/values-ms/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("my")), "composeResources/daltezo.preference.generated.resources/values-my/strings.commonMain.cvr", 61, 14),
          ResourceItem(setOf(LanguageQualifier("nb")), "composeResources/daltezo.preference.generated.resources/values-nb/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("ne")), "composeResources/daltezo.preference.generated.resources/values-ne/strings.commonMain.cvr", 81, 30),
          ResourceItem(setOf(LanguageQualifier("nl")), "composeResources/daltezo.preference.generated.resources/values-nl/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("or")), "composeResources/daltezo.preference.generated.resources/values-or/strings.commonMain.cvr", 73, 38),
          ResourceItem(setOf(LanguageQualifier("pa")), "composeResources/daltezo.preference.generated.resources/values-pa/strings.commonMain.cvr", 53, 34),
          ResourceItem(setOf(LanguageQualifier("pl")), "composeResources/daltezo.preference.generated.resources/values-pl/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("BR")), "composeResources/daltezo.preference.generated.resources/values-pt-rBR/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("pt"), RegionQualifier("PT")), "composeResources/daltezo.preference.generated.resources/values-pt-rPT/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("pt")), "composeResources/daltezo.preference.generated.resources/values-pt/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("ro")), "composeResources/daltezo.preference.generated.resources/values-ro/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("ru")), "composeResources/daltezo.preference.generated.resources/values-ru/strings.commonMain.cvr", 41, 18),
          ResourceItem(setOf(LanguageQualifier("si")), "composeResources/daltezo.preference.generated.resources/values-si/strings.commonMain.cvr", 73, 22),
          ResourceItem(setOf(LanguageQualifier("sk")), "composeResources/daltezo.preference.generated.resources/values-sk/strings.commonMain.cvr", 37, 14),
          ResourceItem(setOf(LanguageQualifier("sl")), "composeResources/daltezo.preference.generated.resources/values-sl/strings.commonMain.cvr", 37, 18),
          ResourceItem(setOf(LanguageQualifier("sq")), "composeResources/daltezo.preference.generated.resources/values-sq/strings.commonMain.cvr", 33, 26),
          ResourceItem(setOf(LanguageQualifier("sr")), "composeResources/daltezo.preference.generated.resources/values-sr/strings.commonMain.cvr", 41, 30),
          ResourceItem(setOf(LanguageQualifier("sv")), "composeResources/daltezo.preference.generated.resources/values-sv/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("sw")), "composeResources/daltezo.preference.generated.resources/values-sw/strings.commonMain.cvr", 33, 18),
          ResourceItem(setOf(LanguageQualifier("ta")), "composeResources/daltezo.preference.generated.resources/values-ta/strings.commonMain.cvr", 61, 22),
          ResourceItem(setOf(LanguageQualifier("te")), "composeResources/daltezo.preference.generated.resources/values-te/strings.commonMain.cvr", 73, 22),
          ResourceItem(setOf(LanguageQualifier("th")), "composeResources/daltezo.preference.generated.resources/values-th/strings.commonMain.cvr", 49, 26),
          ResourceItem(setOf(LanguageQualifier("tl")), "composeResources/daltezo.preference.generated.resources/values-tl/strings.commonMain.cvr", 41, 14),
          ResourceItem(setOf(LanguageQualifier("tr")), "composeResources/daltezo.preference.generated.resources/values-tr/strings.commonMain.cvr", 33, 18),
          ResourceItem(setOf(LanguageQualifier("uk")), "composeResources/daltezo.preference.generated.resources/values-uk/strings.commonMain.cvr", 49, 14),
          ResourceItem(setOf(LanguageQualifier("ur")), "composeResources/daltezo.preference.generated.resources/values-ur/strings.commonMain.cvr", 53, 30),
          ResourceItem(setOf(LanguageQualifier("uz")), "composeResources/daltezo.preference.generated.resources/values-uz/strings.commonMain.cvr", 41, 14),
          ResourceItem(setOf(LanguageQualifier("vi")), "composeResources/daltezo.preference.generated.resources/values-vi/strings.commonMain.cvr", 33, 14),
          ResourceItem(setOf(LanguageQualifier("zh"), RegionQualifier("CN")), "composeResources/daltezo.preference.generated.resources/values-zh-rCN/strings.commonMain.cvr", 33, 18),
          ResourceItem(setOf(LanguageQualifier("zh"), RegionQualifier("HK")), "composeResources/daltezo.preference.generated.resources/values-zh-rHK/strings.commonMain.cvr", 33, 18),
          ResourceItem(setOf(LanguageQualifier("zh"), RegionQualifier("TW")), "composeResources/daltezo.preference.generated.resources/values-zh-rTW/strings.commonMain.cvr", 33, 18),
          ResourceItem(setOf(LanguageQualifier("zu")), "composeResources/daltezo.preference.generated.resources/values-zu/strings.commonMain.cvr", 37, 22),
          ResourceItem(emptySet(), "composeResources/daltezo.preference.generated.resources/values/strings.commonMain.cvr", 33, 14),
      ))
  }
}

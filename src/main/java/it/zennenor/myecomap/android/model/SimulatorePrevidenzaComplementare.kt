package it.zennenor.myecomap.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * The figures of the supplementary-pension simulation: years in the fund and the amounts.
 */
@Parcelize
@Root(name = "Table", strict = false)
class SimulatorePrevidenzaComplementare(
    @field:Element(name = "PermanenzaNelFondoPensione", required = false)
    var permanenzaNelFondoPensione: Int? = null,

    @field:Element(name = "TotaleVersato", required = false)
    var totaleVersato: Double? = null,

    @field:Element(name = "TotaleDeduzioni", required = false)
    var totaleDeduzioni: Double? = null,

    @field:Element(name = "MontanteFinaleLordo", required = false)
    var montanteFinaleLordo: Double? = null,

    @field:Element(name = "RenditaAnnuaReale", required = false)
    var renditaAnnuaReale: Double? = null
) : Parcelable

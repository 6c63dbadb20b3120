package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A service of the member's rivendita, one row of Dashboard2020: guarantees, fees and insurances,
 * with what is due and what was paid.
 */
@Root(name = "Table", strict = false)
class Servizio(
    @field:Element(name = "idServizio", required = false)
    var idServizio: Int? = null,

    @field:Element(name = "Tipo", required = false)
    var tipo: Int? = null,

    @field:Element(name = "Attivo", required = false)
    var attivo: Int? = null,

    @field:Element(name = "Titolo", required = false)
    var titolo: String? = null,

    @field:Element(name = "Descrizione", required = false)
    var descrizione: String? = null,

    @field:Element(name = "Importo", required = false)
    var importo: Double? = null,

    @field:Element(name = "Dovuto", required = false)
    var dovuto: Double? = null,

    @field:Element(name = "Pagato", required = false)
    var pagato: Double? = null,

    @field:Element(name = "DataFine", required = false)
    var dataFine: String? = null
)

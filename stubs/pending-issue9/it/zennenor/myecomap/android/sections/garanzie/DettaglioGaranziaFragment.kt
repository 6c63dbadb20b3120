/*
 * Temporary join, not a stand-in for a service: the zennenor hub (ZennenorFragment and its
 * Directions) names DettaglioGaranziaFragment.TipoGaranziaAssicurativa, and the real
 * DettaglioGaranziaFragment (src/main/java/.../sections/garanzie) enters the build with issue 9.
 * Until then this file holds the enum as the real class declares it, under the same class, so the
 * hub compiles. Delete this folder and its sourceDir line in pom.xml when issue 9's
 * DettaglioGaranziaFragment.kt is compiled (the two would clash as a redeclaration).
 */
package it.zennenor.myecomap.android.sections.garanzie

import androidx.fragment.app.Fragment

class DettaglioGaranziaFragment : Fragment() {

    enum class TipoGaranziaAssicurativa(val value: Int) {
        TABACCHERIA_PROTETTA(37),
        LOTTO(24),
        NOVENNALE(28),
        UNA_TANTUM(35),
        PREVIDENZA_COMPLEMENTARE(39),
        TEMPORANEA_CASO_MORTE(40),
        POLIZZA_INFORTUNI(1001),
        RC_CAPOFAMIGLIA(1002),
        RCA(1003)
    }
}

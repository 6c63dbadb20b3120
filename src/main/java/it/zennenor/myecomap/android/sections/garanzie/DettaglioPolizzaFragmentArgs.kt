/*
 * Packs and unpacks the navigation arguments for a policy detail screen: three nullable guarantee
 * objects plus a non-null Section and SectionItem. toBundle writes each value under a fixed string
 * key, choosing putParcelable or putSerializable by checking at runtime which interface the
 * declared class implements. fromBundle reads the same keys back and rebuilds the data class, so
 * the two methods must agree on key names and renaming one means changing both. Both methods
 * throw, instead of skipping a field, when a type supports neither interface or a required key is
 * absent.
 */
package it.zennenor.myecomap.android.sections.garanzie

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import it.zennenor.myecomap.android.model.GaranziaNovennale
import it.zennenor.myecomap.android.model.GaranziaTemporaneaCasoMorte
import it.zennenor.myecomap.android.model.GaranziaUnaTantum
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

import java.io.Serializable

/**
 * The three guarantee fields may be null, but their keys are still always written and required on
 * read; section and sectionItem must be non-null.
 */
data class DettaglioPolizzaFragmentArgs(val novennale: GaranziaNovennale?,
                                        val temporaneaCasoMorte: GaranziaTemporaneaCasoMorte?,
                                        val unaTantum: GaranziaUnaTantum?,
                                        val section: Section,
                                        val sectionItem: SectionItem) : NavArgs {
    /**
     * The annotation silences the compiler warning on the interface casts below; each cast is
     * reached only after isAssignableFrom has confirmed that the class implements the target
     * interface.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a class implementing both interfaces is stored as
        // Parcelable. A null novennale still gets its key with a null value, which is what lets
        // the containsKey check in fromBundle pass.
        if (Parcelable::class.java.isAssignableFrom(GaranziaNovennale::class.java)) {
            result.putParcelable("novennale", this.novennale as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(GaranziaNovennale::class.java)) {
            result.putSerializable("novennale", this.novennale as Serializable?)
        } else {
            // Reached only if GaranziaNovennale implements neither interface; the whole toBundle
            // call fails, so no partial bundle is returned.
            throw UnsupportedOperationException(GaranziaNovennale::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(GaranziaTemporaneaCasoMorte::class.java)) {
            result.putParcelable("temporaneaCasoMorte", this.temporaneaCasoMorte as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(GaranziaTemporaneaCasoMorte::class.java)) {
            result.putSerializable("temporaneaCasoMorte",
                this.temporaneaCasoMorte as Serializable?)
        } else {
            throw UnsupportedOperationException(GaranziaTemporaneaCasoMorte::class.java.name +
                " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(GaranziaUnaTantum::class.java)) {
            result.putParcelable("unaTantum", this.unaTantum as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(GaranziaUnaTantum::class.java)) {
            result.putSerializable("unaTantum", this.unaTantum as Serializable?)
        } else {
            throw UnsupportedOperationException(GaranziaUnaTantum::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Unlike the three guarantees, section and sectionItem are cast to non-nullable types,
        // matching their non-null properties.
        if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
            result.putParcelable("section", this.section as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
            result.putSerializable("section", this.section as Serializable)
        } else {
            throw UnsupportedOperationException(Section::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
            result.putParcelable("sectionItem", this.sectionItem as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
            result.putSerializable("sectionItem", this.sectionItem as Serializable)
        } else {
            throw UnsupportedOperationException(SectionItem::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The bundle now holds the keys novennale, temporaneaCasoMorte, unaTantum, section and
        // sectionItem, which are exactly the keys fromBundle requires.
        return result
    }

    companion object {
        /**
         * JvmStatic lets Java callers write DettaglioPolizzaFragmentArgs.fromBundle(bundle)
         * without going through Companion.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): DettaglioPolizzaFragmentArgs {
            // The class loader is set before any read so that the Bundle can resolve this app's
            // Parcelable and Serializable classes when it unparcels the stored values.
            bundle.classLoader = DettaglioPolizzaFragmentArgs::class.java.classLoader
            val novennale : GaranziaNovennale?
            if (bundle.containsKey("novennale")) {
                if (Parcelable::class.java.isAssignableFrom(GaranziaNovennale::class.java) ||
                    Serializable::class.java.isAssignableFrom(GaranziaNovennale::class.java)) {
                    // bundle.get returns whatever object was stored under the key; the cast throws
                    // ClassCastException if a value of another type sits there.
                    novennale = bundle.get("novennale") as GaranziaNovennale?
                } else {
                    throw UnsupportedOperationException(GaranziaNovennale::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"novennale\" is missing " +
                        "and does not have an android:defaultValue")}
            val temporaneaCasoMorte : GaranziaTemporaneaCasoMorte?
            if (bundle.containsKey("temporaneaCasoMorte")) {
                if (Parcelable::class.java.isAssignableFrom(GaranziaTemporaneaCasoMorte::class.java)
                    || Serializable::class.java
                        .isAssignableFrom(GaranziaTemporaneaCasoMorte::class.java)) {
                    temporaneaCasoMorte =
                        bundle.get("temporaneaCasoMorte") as GaranziaTemporaneaCasoMorte?
                } else {
                    throw UnsupportedOperationException(GaranziaTemporaneaCasoMorte::class
                        .java.name + " must implement Parcelable or Serializable or must " +
                            "be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"temporaneaCasoMorte\" is " +
                        "missing and does not have an android:defaultValue")}
            val unaTantum : GaranziaUnaTantum?
            if (bundle.containsKey("unaTantum")) {
                if (Parcelable::class.java.isAssignableFrom(GaranziaUnaTantum::class.java) ||
                    Serializable::class.java.isAssignableFrom(GaranziaUnaTantum::class.java)) {
                    unaTantum =
                        bundle.get("unaTantum") as GaranziaUnaTantum?
                } else {
                    throw UnsupportedOperationException(GaranziaUnaTantum::class
                        .java.name + " must implement Parcelable or Serializable or must " +
                            "be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"unaTantum\" is missing and " +
                        "does not have an android:defaultValue")}
            // For section, the key check comes before the read, and a key that is present but
            // holds null is then rejected by the null check further down, unlike the three
            // nullable fields.
            if (!bundle.containsKey("section")) {
                throw IllegalArgumentException("Required argument \"section\" is missing and " +
                        "does not have an android:defaultValue")
            }
            val section : Section?
            if (Parcelable::class.java.isAssignableFrom(Section::class.java) ||
                    Serializable::class.java.isAssignableFrom(Section::class.java)) {
                section =
                    bundle.get("section") as Section?
            } else {
                throw UnsupportedOperationException(Section::class
                        .java.name + " must implement Parcelable or Serializable or must " +
                        "be an Enum.")
            }
            // Because of the else-if, the sectionItem key check runs only once section is known to
            // be non-null; a null section fails first even when sectionItem is also missing.
            if (section == null) {
                throw IllegalArgumentException("Argument \"section\" is marked as non-null " +
                        "but was passed a null value.")
            } else if (!bundle.containsKey("sectionItem")) {
                throw IllegalArgumentException("Required argument \"sectionItem\" is missing and " +
                        "does not have an android:defaultValue")
            }
            val sectionItem : SectionItem?
            if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java) ||
                Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                sectionItem = bundle.get("sectionItem") as SectionItem?
            } else {
                throw UnsupportedOperationException(SectionItem::class.java.name +
                        " must implement Parcelable or Serializable or must " +
                        "be an Enum.")
            }
            // After this check Kotlin smart-casts sectionItem, like section before it, to a
            // non-null type, so the constructor below accepts both without further casts.
            if (sectionItem == null) {
                throw IllegalArgumentException("Argument \"sectionItem\" is marked as non-null " +
                        "but was passed a null value.")
            }
            // Arguments are passed in constructor order: the three nullable guarantees, then
            // section and sectionItem.
            return DettaglioPolizzaFragmentArgs(novennale, temporaneaCasoMorte,
                unaTantum, section, sectionItem)
        }
    }
}

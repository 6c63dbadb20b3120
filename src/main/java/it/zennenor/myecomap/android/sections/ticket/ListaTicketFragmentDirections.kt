/*
 * Builds the two navigation actions from the ticket list to the ticket detail screen, each
 * carrying the same ticket, section and section item. The two data classes differ only in the
 * action id they return, one of them being the variant without animation. Their getArguments
 * builds a new Bundle on every call and stores each argument as Parcelable or Serializable after a
 * runtime check on its declared class. The companion factories are the entry points and return the
 * plain NavDirections type, so callers depend only on that interface and not on the concrete
 * classes.
 */
package it.zennenor.myecomap.android.sections.ticket

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import it.zennenor.myecomap.android.R
import it.zennenor.myecomap.android.model.Ticket
import it.norrezo.android.appengine.library.configuration.Section
import it.norrezo.android.appengine.library.configuration.SectionItem

import java.io.Serializable

/**
 * The private constructor means the class is never instantiated; it only groups the action classes
 * and the companion factories.
 */
class ListaTicketFragmentDirections private constructor() {
    data class ActionListaTicketFragmentToDettaglioTicketFragment(
        val ticket: Ticket,
        val section: Section,
        val sectionItem: SectionItem
    ) : NavDirections {
        /**
         * Resource id of the navigation action; navigation resolves the destination from this id,
         * while getArguments supplies the bundle.
         */
        override fun getActionId(): Int = R.id.action_listaTicketFragment_to_dettaglioTicketFragment

        /**
         * Keys written here are ticket, section and sectionItem; a value whose class implements
         * neither Parcelable nor Serializable makes the call throw UnsupportedOperationException
         * before the bundle is returned.
         */
        override fun getArguments(): Bundle {
            val __result = Bundle()
            // Parcelable is checked first, so a Ticket implementing both interfaces is written
            // with putParcelable.
            if (Parcelable::class.java.isAssignableFrom(Ticket::class.java)) {
                __result.putParcelable("ticket", this.ticket as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Ticket::class.java)) {
                __result.putSerializable("ticket", this.ticket as Serializable)
            } else {
                throw UnsupportedOperationException(Ticket::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
                __result.putParcelable("section", this.section as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
                __result.putSerializable("section", this.section as Serializable)
            } else {
                throw UnsupportedOperationException(Section::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
                __result.putParcelable("sectionItem", this.sectionItem as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                __result.putSerializable("sectionItem", this.sectionItem as Serializable)
            } else {
                throw UnsupportedOperationException(SectionItem::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return __result
        }
    }
    data class ActionListaTicketFragmentToDettaglioTicketFragmentNoAnimation(
        val ticket: Ticket,
        val section: Section,
        val sectionItem: SectionItem
    ) : NavDirections {
        /**
         * Only this id sets the action apart from the animated one; the arguments bundle below is
         * built the same way.
         */
        override fun getActionId(): Int =
                R.id.action_listaTicketFragment_to_dettaglioTicketFragment_noAnimation

        /**
         * Same three keys and the same Parcelable-before-Serializable order as the animated
         * action, so both actions produce bundles of the same shape for the same inputs.
         */
        override fun getArguments(): Bundle {
            val __result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(Ticket::class.java)) {
                __result.putParcelable("ticket", this.ticket as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Ticket::class.java)) {
                __result.putSerializable("ticket", this.ticket as Serializable)
            } else {
                throw UnsupportedOperationException(Ticket::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(Section::class.java)) {
                __result.putParcelable("section", this.section as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Section::class.java)) {
                __result.putSerializable("section", this.section as Serializable)
            } else {
                throw UnsupportedOperationException(Section::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (Parcelable::class.java.isAssignableFrom(SectionItem::class.java)) {
                __result.putParcelable("sectionItem", this.sectionItem as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(SectionItem::class.java)) {
                __result.putSerializable("sectionItem", this.sectionItem as Serializable)
            } else {
                throw UnsupportedOperationException(SectionItem::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return __result
        }
    }
    companion object {
        /**
         * Wraps the three arguments in the animated action; equal inputs give equal objects under
         * data class equality.
         */
        fun actionListaTicketFragmentToDettaglioTicketFragment(
            ticket: Ticket,
            section: Section,
            sectionItem: SectionItem
        ): NavDirections = ActionListaTicketFragmentToDettaglioTicketFragment(ticket, section,
                sectionItem)

        /**
         * Takes the same inputs as the animated factory and produces the action whose id selects
         * the no-animation variant.
         */
        fun actionListaTicketFragmentToDettaglioTicketFragmentNoAnimation(
            ticket: Ticket,
            section: Section,
            sectionItem: SectionItem
        ): NavDirections = ActionListaTicketFragmentToDettaglioTicketFragmentNoAnimation(ticket,
                section, sectionItem)
    }
}

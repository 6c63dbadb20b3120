package it.zennenor.myecomap.android.sections.home

import g.m.b_2
import g.t.i_2
import g.t.m_2
import g.x.a
import g.x.c
import g.x.d_2

/**
 * Crossfade transition that also runs for images served from the memory cache,
 * by reporting those results as loaded from memory.
 */
class RequestCrossfadeTransition : c {

    val crossfadeTransition = a(250)

    override suspend fun transition(target: d_2, result: i_2) {
        // Only a result whose c.c is MEMORY_CACHE is rebuilt. The copy keeps every other field and
        // sets MEMORY instead.
        val success = (result as? m_2)?.takeIf { it.c.c == b_2.MEMORY_CACHE }
        val newResult = success?.let {
            m_2(it.a_4, it.b_5, i_2.a(it.c.a_4, it.c.b_5, b_2.MEMORY, it.c.d))
        } ?: result
        crossfadeTransition.transition(target, newResult)
    }

}

package it.zennenor.myecomap.android.sections.home

import coil.decode.DataSource
import coil.request.ImageResult
import coil.request.SuccessResult
import coil.transition.CrossfadeTransition
import coil.transition.Transition
import coil.transition.TransitionTarget

/**
 * Crossfade transition that also runs for images served from the memory cache,
 * by reporting those results as loaded from memory.
 */
class RequestCrossfadeTransition : Transition {

    val crossfadeTransition = CrossfadeTransition(250)

    override suspend fun transition(target: TransitionTarget, result: ImageResult) {
        // Only a result whose dataSource is MEMORY_CACHE is rebuilt. The copy keeps every other field and
        // sets MEMORY instead.
        val success = (result as? SuccessResult)?.takeIf { it.metadata.dataSource == DataSource.MEMORY_CACHE }
        val newResult = success?.let {
            SuccessResult(it.drawable, it.request, ImageResult.Metadata(it.metadata.memoryCacheKey, it.metadata.isSampled, DataSource.MEMORY, it.metadata.isPlaceholderMemoryCacheKeyPresent))
        } ?: result
        crossfadeTransition.transition(target, newResult)
    }

}

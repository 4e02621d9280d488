package guide

/**
 * One block of a channel's row: a programme, or a gap (id -1, not clickable, no program). The
 * original times are kept when the grid trims or stretches the block.
 */
data class ScheduleItem<T>(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val originalTimes: OriginalTimes,
    val isClickable: Boolean,
    val displayTitle: String?,
    val program: T?,
) {
    data class OriginalTimes(val startsAtMillis: Long, val endsAtMillis: Long)
}

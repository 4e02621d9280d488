/*
 * Shows a program guide for one category at a time. Selecting a category builds the HTTP service
 * and, for category 23, first goes through a PIN screen. Then loadChannels fetches the channel
 * list as raw JSON and loadSchedule loads schedules off the main thread. Each channel's timeline
 * is normalized to the current day and stored in the shared cyneRenManager. service must be
 * assigned by onCategorySelected before loadChannels runs. category is written by the selection
 * and by the server response, and is read when a program click starts the player.
 */
package app.media

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Spanned
import android.text.SpannedString
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.dongle.library2.CyneRenFragment as BaseCyneRenFragment
import com.dongle.library2.CyneRenManager
import com.tv.ultra.GuiaActivity
import com.tv.ultra.PinActivity
import com.tv.ultra.PlayerActivity2
import com.tv.ultra.R
import guide.Channel
import guide.ScheduleItem
import java.sql.DriverManager
import java.util.concurrent.TimeUnit
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import kotlin.random.Random

class CyneRenFragment : BaseCyneRenFragment<CyneRenFragment.SimpleProgram>() {

    /**
     * One "epg" string per JSON channel, at the same index as the matching entry in channels; both
     * lists are cleared and refilled on every parsed response.
     */
    val epgList = ArrayList<String>()
    val channels = ArrayList<CyneRenFragment.SimpleChannel>()
    /**
     * Assigned only in onCategorySelected; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var service: CyneRenService
    /**
     * Overwritten first by the selected category id, then by the response's "cate" value, and sent
     * to the player as the "cate" extra.
     */
    var category:Int = 0
    /**
     * Wraps a program's times as a ScheduleItem whose numeric id and program id come from the same
     * random Long, so two calls with equal input get different ids. The start text is formatted in
     * the zone of start, e.g. 21:05 gives "Starts at 21:05". OriginalTimes repeats the start and
     * end.
     */
    fun buildProgram(
        id: String, start: ZonedDateTime, end: ZonedDateTime, description: String, imageUrl: String?, num: String, name: String
    ): ScheduleItem<CyneRenFragment.SimpleProgram> {
        val scheduleId = Random.nextLong()
        val uniqueProgramId = scheduleId.toString()

        val startTxt = DateTimeFormatter.ofPattern("'Starts at' HH:mm").format(start)

        val program = CyneRenFragment.SimpleProgram(uniqueProgramId, description, startTxt, imageUrl, num, name)
        val startInstant: Instant = start.toInstant()
        val endInstant: Instant = end.toInstant()

        return ScheduleItem(scheduleId, startInstant.toEpochMilli(), endInstant.toEpochMilli(), ScheduleItem.OriginalTimes(startInstant.toEpochMilli(), endInstant.toEpochMilli()), true, id, program)


    }
    fun loadChannels(cate:Int){
        // Throws ClassCastException if the fragment is hosted by any other activity.
        val guideActivity = activity as GuiaActivity

        val request = this.service.fetchGuide(cate, guideActivity.guideId)
        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so setState and loadSchedule are called there.
        request.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                DriverManager.println("wwwretrofit bien "+ response.body())

                try {
                    // A missing body, such as on a non-2xx response, throws here and the outer
                    // catch shows the error state.
                    val jsonStringResponse = response.body()!!
                    val jObj = JSONObject(jsonStringResponse)
                    // The server's "cate" replaces the category chosen by the user; if it is
                    // missing, the outer catch handles it.
                    category = jObj.getInt("cate")
                    try {
                        val jsonArray = jObj.getJSONArray("videos")

                        DriverManager.println("wwwretrofit bien nombre: "+ jsonArray.length())

                        // If parsing fails partway, the error state with its retry shows, and
                        // loadSchedule is not called.
                        channels.clear()
                        epgList.clear()
                        for (i in 0 until jsonArray.length()) {
                            val videoObj = jsonArray.getJSONObject(i)
                            val name = videoObj.getString("name")
                            val img = videoObj.getString("icon")
                            val ds = videoObj.getInt("id")
                            // The epg string is added only after name, icon and id have been read,
                            // so a channel missing one of those leaves both lists the same length.
                            epgList.add(videoObj.getString("epg"))
                            var ssno = SpannedString(name)
                            // The channel's name becomes its Channel id and Spanned name, and the
                            // numeric JSON id is kept as num.
                            var channel = CyneRenFragment.SimpleChannel(name, ssno,img, ds)
                            channels.add(channel)
                        }
                        DriverManager.println("canales final "+channels.size + " epg "+ epgList.getOrNull(0))
                        // Schedules are loaded for the base fragment's currentDate only after the
                        // channel list has been fully rebuilt.
                        loadSchedule(currentDate)
                        DriverManager.println("finalizo1111")


                    } catch (err: Exception) {
                        setState(BaseCyneRenFragment.State.Error())
                    }

                } catch (err: Exception) {
                    setState(BaseCyneRenFragment.State.Error())
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                DriverManager.println("wwwretrofit no $t")
                setState(BaseCyneRenFragment.State.Error())
            }
        })
    }

    override fun initExtras() {
        // Stores the host activity's guide id in the base class as a string.
        guideId = (activity as GuiaActivity).guideId.toString()
    }

    @SuppressLint("CheckResult")
    fun loadSchedule(localDate: LocalDate) {
        // Loading stays until the consumer below sets Content or Error; ExampleLoadErrorLogger
        // only logs and does not change the state.
        setState(BaseCyneRenFragment.State.Loading)
        val midnight = localDate.atStartOfDay().withHour(0)
        // With a null preferred offset, ofLocal takes the earlier offset in an overlap and moves
        // forward past a gap.
        val minimumStart = ZonedDateTime.ofLocal(midnight.truncatedTo(ChronoUnit.HOURS), timeZone, null)

        DriverManager.println("minimo111: $minimumStart")

        val loader = GuideDataLoader(this, minimumStart)
        val source = Single.fromCallable(loader)
        // The callable runs on the io scheduler, and the zero-second delay re-emits on the
        // computation scheduler before observeOn moves the result to the main thread.
        val delayed = source.delay(0L, TimeUnit.SECONDS, Schedulers.computation())

        // Runs on the main thread and mutates the manager's lists, maps and timeline bounds in
        // place before notifying listeners.
        val onLoaded = Consumer<Pair<List<Channel>, Map<String, List<ScheduleItem<SimpleProgram>>>>> { result ->
            val newChannels = result.first
            val newChannelEntries = result.second
            val manager = cyneRenManager
            manager.channels.clear()
            manager.channelEntries.clear()
            manager.channels.addAll(newChannels)
            manager.channelEntries.putAll(newChannelEntries)
            // Captured before the timeline changes, so the window keeps its width. For example, a
            // 18:00–20:00 window (2 h) becomes 00:00–02:00 once the start moves to midnight.
            val visibleLength = manager.toMillis - manager.fromMillis

            // Find the earliest start and the latest end over all channels.
            var earliestStart: Long? = null
            var latestEnd: Long? = null
            for (channel in manager.channels) {
                val entries = manager.channelEntries[channel.id]
                if (entries != null && entries.isNotEmpty()) {
                    val lastEntry = entries.last()
                    val firstEntry = entries.first()
                    // The first channel with entries seeds both bounds unfiltered. Later channels
                    // may lower the start only with a positive value and raise the end only with
                    // one below Long.MAX_VALUE.
                    if (earliestStart == null || latestEnd == null) {
                        earliestStart = firstEntry.startsAtMillis
                        latestEnd = lastEntry.endsAtMillis
                    }
                    if (earliestStart > firstEntry.startsAtMillis && firstEntry.startsAtMillis > 0L) {
                        earliestStart = firstEntry.startsAtMillis
                    }
                    if (latestEnd < lastEntry.endsAtMillis && lastEntry.endsAtMillis != Long.MAX_VALUE) {
                        latestEnd = lastEntry.endsAtMillis
                    }
                }
            }
            // With no entries on any channel, the timeline falls back to the currently visible
            // window.
            manager.timelineStartMillis = earliestStart ?: manager.fromMillis
            val timelineEnd = latestEnd ?: manager.toMillis
            manager.timelineEndMillis = timelineEnd

            // If the timeline has no positive length, every channel keeps the entries the loader
            // returned, unnormalized.
            if (timelineEnd > manager.timelineStartMillis) {
                for (channel in manager.channels) {
                    val channelId = channel.id
                    val entries = manager.channelEntries[channelId] ?: emptyList()
                    val timeline = entries.toMutableList()
                    if (timeline.isEmpty()) {
                        val start = manager.timelineStartMillis
                        val end = manager.timelineEndMillis
                        // A channel without entries gets one placeholder spanning the whole
                        // timeline: id -1, flag false, and null for the last two arguments.
                        timeline.add(ScheduleItem<SimpleProgram>(-1L, start, end, ScheduleItem.OriginalTimes(start, end), false, null, null))
                    } else {
                        var startOfDay = LocalDateTime.of(localDate, LocalTime.MIDNIGHT)
                        if (timeZone !is ZoneOffset) {
                            // If local midnight falls in a daylight-saving gap, the day starts at
                            // the first valid local time after the gap.
                            val transition = timeZone.rules.getTransition(startOfDay)
                            if (transition != null && transition.isGap) {
                                startOfDay = transition.dateTimeAfter
                            }
                        }
                        val dayStart = ZonedDateTime.ofLocal(startOfDay, timeZone, null).withHour(0)
                        // The window runs to 23:00 of the following day, so for the 5th it spans
                        // the 5th at 00:00 to the 6th at 23:00.
                        val dayEnd = dayStart.plusDays(1L).withHour(23)
                        val dayStartMillis = dayStart.toEpochSecond() * 1000
                        val dayEndMillis = 1000 * dayEnd.toEpochSecond()

                        // Drop schedules outside the selected day and trim the ones crossing its bounds.
                        val dayIterator = timeline.listIterator()
                        while (dayIterator.hasNext()) {
                            val schedule = dayIterator.next()
                            val end = schedule.endsAtMillis
                            val start = schedule.startsAtMillis
                            // Bounds are inclusive. An item ending exactly at dayStartMillis is
                            // kept and trimmed to start there, which leaves it with zero length.
                            if (end >= dayStartMillis && start <= dayEndMillis) {
                                val trimmed = when {
                                    start < dayStartMillis && end > dayEndMillis ->
                                        schedule.copy(startsAtMillis = dayStartMillis, endsAtMillis = dayEndMillis)
                                    start < dayStartMillis -> schedule.copy(startsAtMillis = dayStartMillis)
                                    end > dayEndMillis -> schedule.copy(endsAtMillis = dayEndMillis)
                                    else -> null
                                }
                                if (trimmed != null) {
                                    dayIterator.set(trimmed)
                                }
                            } else {
                                dayIterator.remove()
                            }
                        }
                        // The shared bounds are clamped inside the per-channel loop. An empty
                        // channel handled before the first non-empty one therefore gets a
                        // placeholder with unclamped bounds.
                        if (manager.timelineStartMillis < dayStartMillis) {
                            manager.timelineStartMillis = dayStartMillis
                        }
                        if (manager.timelineEndMillis > dayEndMillis) {
                            manager.timelineEndMillis = dayEndMillis
                        }

                        // Pad the end of the timeline.
                        val lastSchedule = timeline.lastOrNull()
                        // An item already reaching the timeline end is left alone, unless it is
                        // open-ended (Long.MAX_VALUE). Such an item is replaced by a gap from its
                        // start to the timeline end. If nothing survived trimming, the else branch
                        // fills the whole timeline with one gap.
                        if (lastSchedule != null && manager.timelineEndMillis <= lastSchedule.endsAtMillis) {
                            if (lastSchedule.endsAtMillis == Long.MAX_VALUE) {
                                timeline.removeAt(timeline.size - 1)
                                val gapStart = lastSchedule.startsAtMillis
                                val gapEnd = manager.timelineEndMillis
                                timeline.add(ScheduleItem<SimpleProgram>(-1L, gapStart, gapEnd, ScheduleItem.OriginalTimes(gapStart, gapEnd), false, null, null))
                            }
                        } else {
                            val gapStart = lastSchedule?.endsAtMillis ?: manager.timelineStartMillis
                            val gapEnd = manager.timelineEndMillis
                            timeline.add(ScheduleItem<SimpleProgram>(-1L, gapStart, gapEnd, ScheduleItem.OriginalTimes(gapStart, gapEnd), false, null, null))
                        }

                        // Pad the start of the timeline.
                        val firstSchedule = timeline.firstOrNull()
                        if (firstSchedule != null && manager.timelineStartMillis >= firstSchedule.startsAtMillis) {
                            // A first item starting at or before zero is replaced by a gap from
                            // the timeline start to that item's end.
                            if (firstSchedule.startsAtMillis <= 0L) {
                                timeline.removeAt(0)
                                val gapStart = manager.timelineStartMillis
                                val gapEnd = firstSchedule.endsAtMillis
                                timeline.add(0, ScheduleItem<SimpleProgram>(-1L, gapStart, gapEnd, ScheduleItem.OriginalTimes(gapStart, gapEnd), false, null, null))
                            }
                        } else {
                            val gapStart = manager.timelineStartMillis
                            val gapEnd = firstSchedule?.startsAtMillis ?: manager.timelineEndMillis
                            timeline.add(0, ScheduleItem<SimpleProgram>(-1L, gapStart, gapEnd, ScheduleItem.OriginalTimes(gapStart, gapEnd), false, null, null))
                        }

                        // Close small holes between schedules and fill larger ones with gaps.
                        val gapIterator = timeline.listIterator()
                        while (gapIterator.hasNext()) {
                            val schedule = gapIterator.next()
                            if (gapIterator.hasNext()) {
                                // Reads the following item without moving the iterator.
                                val nextStart = timeline[gapIterator.nextIndex()].startsAtMillis
                                val end = schedule.endsAtMillis
                                // Differences under MIN_GAP_MILLIS, including negative ones from
                                // overlaps, are closed by moving this item's end to the next
                                // start. Larger differences get a gap item.
                                if (nextStart - end < CyneRenManager.MIN_GAP_MILLIS) {
                                    gapIterator.set(schedule.copy(endsAtMillis = nextStart))
                                } else {
                                    // add inserts behind the cursor, so the next call to next
                                    // returns the original following item and the new gap is not
                                    // checked again.
                                    gapIterator.add(ScheduleItem<SimpleProgram>(-1L, end, nextStart, ScheduleItem.OriginalTimes(end, nextStart), false, null, null))
                                }
                            }
                        }

                        // Extend schedules that are too short, shifting the following ones.
                        val lengthIterator = timeline.listIterator()
                        // shift is how far the previous item now runs past its original end; every
                        // later start is pushed by it.
                        var shift = 0L
                        while (lengthIterator.hasNext()) {
                            val schedule = lengthIterator.next()
                            // Measured from the shifted start, so a following item squeezed below
                            // the minimum by the push is extended in turn.
                            val remaining = schedule.endsAtMillis - (schedule.startsAtMillis + shift)
                            // The last item is moved by shift, but its end is taken from the
                            // unshifted start plus the minimum, or its own end if that is later.
                            if (!lengthIterator.hasNext() && (shift > 0L || remaining < CyneRenManager.MIN_SCHEDULE_LENGTH_MILLIS)) {
                                Log.i(CyneRenManager.TAG, "The last schedule (${schedule.program}) has been extended because it was too short.")
                                val start = schedule.startsAtMillis
                                lengthIterator.set(
                                    schedule.copy(
                                        startsAtMillis = start + shift,
                                        endsAtMillis = Math.max(start + CyneRenManager.MIN_SCHEDULE_LENGTH_MILLIS, schedule.endsAtMillis)
                                    )
                                )
                                continue
                            }
                            val minLength = CyneRenManager.MIN_SCHEDULE_LENGTH_MILLIS
                            if (remaining < minLength) {
                                Log.i(CyneRenManager.TAG, "The schedule ${schedule.program} has been extended because it was too short.")
                                val newStart = shift + schedule.startsAtMillis
                                val extended = schedule.copy(startsAtMillis = newStart, endsAtMillis = newStart + minLength)
                                lengthIterator.set(extended)
                                // For example, with a minimum m longer than two minutes, an item
                                // lasting 10:00–10:02 becomes 10:00 to 10:00+m, and shift becomes
                                // m minus two minutes.
                                shift = extended.endsAtMillis - schedule.endsAtMillis
                                continue
                            }
                            if (shift > 0L) {
                                Log.i(CyneRenManager.TAG, "The schedule ${schedule.program} has been shortened because the previous schedule had to be extended.")
                                // The item keeps its end, so it loses exactly the shifted amount.
                                // Shift then resets because nothing after it moved.
                                lengthIterator.set(schedule.copy(startsAtMillis = schedule.startsAtMillis + shift))
                                shift = 0L
                            }
                        }
                    }
                    // Replaces the loader's list with the normalized copy under the same channel
                    // id.
                    manager.channelEntries.put(channelId, timeline)
                }
            }
            val timelineStart = manager.timelineStartMillis
            // Moves the visible window to the new timeline start, keeping the width measured
            // before normalization.
            manager.updateFromToMillis(timelineStart, timelineStart + visibleLength)
            for (listener in manager.listeners) {
                listener.onSchedulesUpdated()
            }

            // Content needs both channels and entries from the loader. Focus is requested 500 ms
            // later through a Handler on this main-thread looper.
            if (result.first.isNotEmpty() && result.second.isNotEmpty()) {
                setState(BaseCyneRenFragment.State.Content)
                Handler().postDelayed({ view?.requestFocus() }, 500L)
            } else {
                setState(BaseCyneRenFragment.State.Error())
            }
        }
        delayed.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onLoaded, ExampleLoadErrorLogger)
    }

    /**
     * A null program sets all three texts to null and clears the image; a missing view leaves
     * everything untouched.
     */
    override fun showProgramDetails(program: ScheduleItem<CyneRenFragment.SimpleProgram>?) {
        DriverManager.println("finalizo444" + " " + epgList.size +" ss "+ program.toString())

        getView()?.findViewById<TextView>(R.id.cyneren_detail_title)?.text = program?.displayTitle

        getView()?.findViewById<TextView>(R.id.cyneren_detail_metadata)?.text = program?.program?.metadata
        getView()?.findViewById<TextView>(R.id.cyneren_detail_description)?.text = program?.program?.description

        val imageView = getView()?.findViewById<ImageView>(R.id.cyneren_detail_image) ?: return
        if (program != null) {
            val imageUrl = program.program?.imageUrl
            // Crops to fill the view, caches both source and transformed images on disk, and
            // cross-fades over 300 ms.
            Glide.with(imageView).load(imageUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(imageView)
            DriverManager.println("finalizo444"+" "+ epgList.size +" ss2 "+ program.toString())
        } else {
            Glide.with(imageView).clear(imageView)
        }

    }




    /**
     * metadata holds the "Starts at" text built by buildProgram; num and name are sent to the
     * player when a program is clicked.
     */
    data class SimpleProgram(
        val id: String,
        val description: String,
        val metadata: String,
        val imageUrl: String?,
        val num: String,
        val name: String,
    )
    /**
     * Implements the guide's Channel with the name as id. num holds the numeric id from the JSON
     * response.
     */
    data class SimpleChannel(override val id: String,
                             override val name: Spanned?, override val imageUrl: String?, val num: Int) : Channel


    /**
     * Handles load failures by logging only, so the fragment state set before loading is left as
     * it is.
     */
    object ExampleLoadErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Log.e(TAG, "Unable to load example data!", error)
        }
    }

    companion object {
        val TAG: String = CyneRenFragment::class.java.name
    }

    /**
     * Starts the player with the program's num as "num2", its name as "title" and the current
     * category. A program with a null payload sends null extras.
     */
    override fun onProgramClick(program: ScheduleItem<CyneRenFragment.SimpleProgram>) {
        DriverManager.println("datos333" + " hizo click 222 " + program.program?.num+ " nombre: " + program.program?.name+ " cate "+ category)
        val intent = Intent(activity, PlayerActivity2::class.java)


        intent.putExtra("num2",program.program?.num)


        intent.putExtra("title", program.program?.name)
        intent.putExtra("cate", category)


        activity?.startActivity(intent)
    }

    override fun onCategorySelected(catId: Int) {
        DriverManager.println("checar11123  $catId")
        category = catId
        // A new Retrofit instance is built on every selection. The scalars converter delivers the
        // body as a raw String, which loadChannels parses by hand.
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.baseUrl(BaseCyneRenFragment.BASE_URL)
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create())
        val retrofit = retrofitBuilder.build()
        service = retrofit.create(CyneRenService::class.java)
        // Category 23 loads only after the PIN screen succeeds; every other category loads at
        // once.
        if (catId==23){
            DriverManager.println("checar11123 adultos $catId")
            // The PIN screen reports back through onActivityResult with request code 3.
            val intent = Intent(activity, PinActivity::class.java)

            startActivityForResult(intent, 3)
        }else{
            loadChannels(catId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        DriverManager.println("checar11123 adultos regreso $requestCode $resultCode")

        if (requestCode==3) {
            if (resultCode==Activity.RESULT_OK) {
                // Throws if the PIN screen returns RESULT_OK without an Intent. Only a "result"
                // extra equal to "entro" loads category 23.
                val res = data!!.getStringExtra("result")
                DriverManager.println("checar11123 adultos regreso resultado $res")
                if(res=="entro"){
                    loadChannels(23)
                }
            }
        }

    }

    /**
     * Refresh requests are ignored; reloading happens only through category selection.
     */
    override fun onRefreshRequested() {}

}

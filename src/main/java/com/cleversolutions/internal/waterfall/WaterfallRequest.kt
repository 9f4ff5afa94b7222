/*
 * Loads ads for one ad type by walking a list of network entries in order, one agent at a time, on
 * the worker thread. run creates agents on demand, waiting for an adapter to initialize when
 * needed, skips entries below the current level, and stops at the first agent whose bid is under
 * the floor. Load results from agents come back through onLoadSuccess and onLoadFailed, which
 * either continue the walk or end it in advanceWaterfall. advanceWaterfall then either lowers the
 * level and asks the controller for another waterfall or resolves bidding. requestedAgents allows
 * only one pending request for each network.
 */
package com.cleversolutions.internal.waterfall

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.WrapperHandler
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.CasLog
import com.cleversolutions.internal.UnavailableAgent
import com.cleversolutions.internal.mediation.AdRequest
import com.cleversolutions.internal.mediation.BannerMediation
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.MediationInfoData
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.UnitTimer

class WaterfallRequest(
    private val type: AdType,
    private val controller: AdRequest,
    val netData: List<MediationInfoData>,
    private var level: Int,
    private val stopLevel: Int
) : WrapperHandler, MediationCallback, MediationLogger, Runnable {

    /**
     * Returns the first loaded agent in list order. A loaded agent is returned when the scheduler
     * is ready or the agent itself is enabled; otherwise it is only logged and skipped.
     */
    fun findReadyAgent(): MediationAgent? {
            val isReady = TaskScheduler.isReady
            for (agent in agents) {
                if (agent == null) continue
                if (agent.isLoaded) {
                    if (isReady || agent.isEnabled) {
                        return agent
                    } else {
                        agent.logInfo("Ready but show are not allowed without network connection")
                    }
                }
            }
            return null
        }

    /**
     * One slot for each network entry, at the same index as netData; a slot stays null until an
     * agent is created for it.
     */
    val agents = arrayOfNulls<MediationAgent>(netData.size)

    /**
     * Agents bidding below this value end the walk in run. The default of -5.0 is the same value
     * findLowerEcpm returns when it finds no lower bid.
     */
    var floor = -5.0

    private val requestedAgents = mutableMapOf<String, MediationAgent>()
    /**
     * Starts past the end, so the loop in run does no work until startRequest resets it to zero.
     */
    private var agentIndex = agents.size
    private val loadTracker = UnitTimer()

    /**
     * Restarts the waterfall from the first agent on the worker thread.
     */
    fun startRequest() {
        agentIndex = 0
        log("Start request with floor: $floor")
        TaskScheduler.postOnWorker(this)
    }

    override fun run() {
        // When the scheduler is not ready, the request is handed to readyOrPostpone and this pass
        // stops.
        if (!TaskScheduler.readyOrPostpone(this)) {
            log("Request was postponed.", true)
            return
        }
        // agentIndex is not advanced before a return, so a resumed run starts again at the same
        // entry.
        while (agentIndex < agents.size) {
            val data = netData[agentIndex]
            if (data.lvl < level) {
                agentIndex++
                continue
            }
            var agent = agents[agentIndex]
            if (agent == null || agent is UnavailableAgent) {
                val checkResult = checkAdapter(agent, data)
                // A negative result waits for the adapter to initialize, and handleWrapper
                // runs the loop again from this same index. Zero skips the entry.
                if (checkResult < 0) {
                    return // waiting for a adapter
                }
                if (checkResult == 0) {
                    agentIndex++
                    continue
                }
                agent = agents[agentIndex] ?: continue
            }
            val ecpm = agent.bidValue
            // The first bid under the floor stops the walk over all remaining entries, not just
            // this one.
            if (ecpm < floor) {
                log("Skipped with floor $floor", true)
                break
            }
            // A true result means this step now waits for a load result or is already satisfied,
            // so the loop pauses here.
            if (requestAgent(agent)) {
                return
            }
            agentIndex++
        }
        advanceWaterfall()
    }

    /**
     * Returns true when the walk should pause at this agent and false when it should move on to
     * the next entry.
     */
    private fun requestAgent(agent: MediationAgent): Boolean {
        // An agent in state 1 pauses the walk without any new call on it.
        if (agent.state == 1) {
            return true
        }
        try {
            if (agent.canLoad()) {
                // States 2 and 3 clear the priority and load error before a new request. State 2
                // also gives up its network's slot in requestedAgents.
                when (agent.state) {
                    2 -> {
                        agent.setPriority(0)
                        agent.setLoadError("")
                        removeRequested(agent)
                    }
                    3 -> {
                        agent.setPriority(0)
                        agent.setLoadError("")
                    }
                }
                val listener = agent.getContentListener()
                // An agent that still has a content listener is not reloaded; it gets an error
                // status and the walk moves on.
                if (listener != null) {
                    agent.setLoadError("Agent still visible")
                    onAgentStatusChanged(agent)
                    return false
                }
                if (agent.isLoaded) {
                    agent.cancel()
                    return true
                }
                val net = netData[agent.getInstanceId()].net
                val prev = requestedAgents[net]
                // Only one agent per network may have a request pending. For example, if entry 0
                // of network X is still pending, entry 3 of network X is marked with an error and
                // skipped.
                if (prev != null && prev != agent) {
                    agent.setLoadError("Another is already processed")
                    onAgentStatusChanged(agent)
                    return false
                }
                agent.logToManager("Begin request", true)
                requestedAgents[net] = agent
                // The agent bound here is the one onLoadFailed and onLoadSuccess check before they
                // cancel the tracker and move the walk.
                loadTracker.bindUnit(agent)
                loadTracker.schedule()
                onAgentStatusChanged(agent)
                return true
            }
        } catch (e: Throwable) {
            CasLog.logError("${type.name}\t[${agent.netName}] request error: ", e)
            agent.setLoadError("$e")
            // After an exception the agent is held back for 120000 ms with status 3 and disposed.
            agent.scheduleRetry(120000L, 3)
            agent.disposeSafely()
            removeRequested(agent)
            onAgentStatusChanged(agent)
        }
        return false
    }

    override fun onLoadSuccess(agent: MediationAgent) {
        removeRequested(agent)
        if (loadTracker.isBound(agent)) {
            loadTracker.cancel()
        }
        // Stop waterfall if loaded agent has lower index
        if (agentIndex < agents.size && agentIndex >= agent.getInstanceId()) {
            agentIndex = agents.size // Mark final step of loading waterfall.
            advanceWaterfall()
        }
    }

    override fun onLoadFailed(agent: MediationAgent) {
        removeRequested(agent)
        // Only a failure of the agent this step is waiting on advances the walk; the next pass
        // runs directly on the calling thread.
        if (loadTracker.isBound(agent)) {
            loadTracker.cancel()
            agentIndex++
            run()
        }
    }

    private fun removeRequested(agent: MediationAgent) {
        if (requestedAgents.isNotEmpty()) {
            val net = netData[agent.getInstanceId()].net
            if (requestedAgents[net] == agent) {
                requestedAgents.remove(net)
            }
        }
    }

    /**
     * Moves to the next waterfall step or resolves bidding.
     */
    private fun advanceWaterfall() {
        logWaterfall()
        // For example, with level 2 and stopLevel 1 the level drops to 1 and another waterfall is
        // requested; on the next call level 1 is not above 1, so bidding is resolved.
        if (reachedStopLevel()) {
            level -= 1
            // When an agent is already loaded, the controller's pending request is cancelled
            // before the next waterfall is requested.
            if (findReadyAgent() != null) {
                controller.cancelRequest()
            }
            controller.requestWaterfall()
        } else {
            controller.resolveBidding()
        }
    }

    private fun logWaterfall() {
        if (!MediationManager.isNativeDebugMode) return
        val logBuilder = StringBuilder("${controller.typeName} Waterfall:")
        for (agent in agents) {
            if (agent == null) {
                logBuilder.append('.')
                continue
            }
            // Builds one character for each slot, '.' for an empty one. For example, an empty
            // slot, then a loaded agent in state 0, then an agent in state 3 print ".+-".
            val char = when (agent.state) {
                0 -> if (agent.isLoaded) '+' else '*'
                1 -> '~'
                2 -> 'T'
                3 -> '-'
                4 -> '_'
                6 -> '_'
                7 -> '>'
                8 -> '>'
                else -> '?'
            }
            logBuilder.append(char)
        }
        Log.v("CAS", logBuilder.toString())
    }

    /**
     * Returns the first bid in list order that is below thanECPM, or -5.0 if there is none. Empty
     * slots use the configured price, and agents in state 3 are given thanECPM + 1 so they never
     * match. For example, with thanECPM 2.0 and bids 3.0 and 1.5, the result is 1.5.
     */
    fun findLowerEcpm(thanECPM: Double): Double {
        for ((index, agent) in agents.withIndex()) {
            val ecpm = when {
                agent == null -> getEcpm(netData[index])
                agent.state == 3 -> thanECPM + 1
                else -> agent.bidValue
            }
            if (ecpm < thanECPM) return ecpm
        }
        return -5.0
    }

    /**
     * Creates a fresh agent in the slot given by the agent's instance id. An index outside netData
     * or a missing adapter only logs a warning.
     */
    fun tryFreeAgent(agent: MediationAgent) {
        val index = agent.getInstanceId()
        if (index in 0..<netData.size) {
            val data = netData[index]
            val adapter = MediationManager.getAdapter(data.net)
            if (adapter == null) {
                logWarning("Try Free agent but Network Adapter not found.")
            } else {
                initAgent(index, adapter, data)
            }
        } else {
            logWarning("Try Free agent with invalid index: $index")
        }
    }

    /**
     * Returns true only when an agent was stored in the slot. An ActivityNotFoundException leaves
     * the slot null so a later pass tries again. Any other error stores an UnavailableAgent with
     * code 6, so later passes do not retry it.
     */
    private fun initAgent(
        index: Int,
        adapter: AdNetworkBase,
        data: MediationInfoData
    ): Boolean {
        var agent: MediationAgent?
        try {
            agent = when (type) {
                AdType.Banner -> initBannerAgent(adapter, data)
                AdType.Interstitial -> adapter.initInterstitial(data)
                AdType.Rewarded -> adapter.initRewarded(data)
                else -> throw NotImplementedError()
            }
            agent.setInstanceId(index)
            agent.setAgentListener(this)
            agent.logToManager("Agent created", true)
        } catch (e: ActivityNotFoundException) {
            agent = null // Agent init must be postponed
            log("${data.net} Init Agent delayed: $e")
        } catch (e: Throwable) {
            log("${data.net} Init agent failed: $e")
            agent = UnavailableAgent(index, 6, e.localizedMessage)
        }
        agents[index] = agent
        if (agent != null) {
            agent.initialize(
                type = type,
                manager = this,
                bidPrice = getEcpm(data),
                settings = data
            )
            controller.dispatchStatus(agent)
            return true
        }
        return false
    }

    private fun initBannerAgent(adapter: AdNetworkBase, data: MediationInfoData): BannerMediationAgent {
        val banner = controller as BannerMediation
        // Adapters without a sized initializer fall back to the default one
        val agent = try {
            // Adapters without a sized initializer signal this by throwing NotImplementedError.
            adapter.initBanner(data, banner.adSize)
        } catch (e: NotImplementedError) {
            adapter.initBanner(data)
        }
        agent.adSize = banner.adSize
        agent.hasSuitableSize()
        return agent
    }

    /**
     * Looks up this entry's position in the provider list and uses the price at that position in
     * the list for this ad type. For example, with providers [A, B] and iEcpm [4.0, 2.5], entry B
     * of an interstitial gives 2.5. An unknown type, a missing entry or an index out of range
     * gives -1.0.
     */
    private fun getEcpm(data: MediationInfoData): Double {
        val settings = controller.hub.getSettings()
        val ecpm = when (type) {
            AdType.Banner -> settings.bEcpm
            AdType.Interstitial -> settings.iEcpm
            AdType.Rewarded -> settings.rEcpm
            else -> return -1.0
        }
        if (ecpm.isNotEmpty()) {
            val adapterIndex = settings.providers.indexOf(data)
            if (adapterIndex in 0..<ecpm.size) {
                return ecpm[adapterIndex].toDouble()
            }
        }
        return -1.0
    }

    /**
     * Returns -1 when the walk must wait for the adapter to initialize, 0 to skip the entry, and 1
     * when a new agent is now in the slot.
     */
    private fun checkAdapter(agent: MediationAgent?, data: MediationInfoData): Int {
        val adapter = MediationManager.getAdapter(data.net)
        if (adapter == null) {
            if (agent == null) {
                // Uses agentIndex as its slot, so it is only correct while run is checking that
                // same index.
                val agent = UnavailableAgent(agentIndex, 5, "Adapter not found")
                agent.initialize(
                    type = type,
                    manager = this,
                    bidPrice = -1.0,
                    settings = data
                )
                agents[agentIndex] = agent
            } else {
                agent.setLoadError("SDK not found")
            }
            return 0 // Skip agent
        }
        when (adapter.state) {
            AdNetworkBase.Success -> {
                if (initAgent(agentIndex, adapter, data)) {
                    return 1
                }
            }
            AdNetworkBase.Start -> {
                adapter.subscribeOnInit(this)
                return -1 // Waiting for initialization
            }
            AdNetworkBase.None -> {
                adapter.subscribeOnInit(this)
                adapter.initialize()
                return -1 // Waiting for initialization
            }
        }
        return 0 // Skip agent
    }

    override fun onAgentStatusChanged(agent: MediationAgent) {
        controller.dispatchStatus(agent)
        // States 7 and 8 also make the controller refresh its agents.
        if (agent.state == 7 || agent.state == 8) {
            controller.refreshAgents()
        }
    }

    /**
     * Called when a subscribed adapter finishes initializing. The walk resumes at the entry that
     * was waiting, because agentIndex was not advanced.
     */
    override fun handleWrapper(wrapper: AdNetworkBase) = run()

    fun reachedStopLevel(): Boolean = level > stopLevel

    // region Debug Logging

    override fun getContext(): Context? = controller.contextRef.get()

    override fun logWarning(message: String) {
        Log.w("CAS", buildLogMessage(message))
    }

    /**
     * In debug mode, verbose messages go to Log.v only, and others go to Log.d and the listener.
     * Outside debug mode, only non-verbose messages reach the listener.
     */
    override fun log(message: String, verbose: Boolean) {
        val manager = MediationManager
        if (manager.isNativeDebugMode) {
            val text = buildLogMessage(message)
            if (verbose) {
                Log.v("CAS", text)
            } else {
                Log.d("CAS", text)
                manager.listener?.onLog(text)
            }
        } else if (!verbose) {
            manager.listener?.onLog(buildLogMessage(message))
        }
    }

    private fun buildLogMessage(message: String) =
        controller.typeName + " Waterfall | " + message

    // endregion
}

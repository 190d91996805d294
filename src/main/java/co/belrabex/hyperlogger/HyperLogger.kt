package co.belrabex.hyperlogger

/**
 * The SDK's own log: keeps the latest lines in memory (Logcat output is gated by the callers).
 */
class HyperLogger private constructor() {

    enum class Level { DEBUG, ERROR }

    private val lines = ArrayDeque<String>()

    @Synchronized
    fun log(level: Level, message: String) {
        if (lines.size >= MAX_LINES) lines.removeFirst()
        lines.addLast("${System.currentTimeMillis()} ${level.name} $message")
    }

    @Synchronized
    fun lines(): List<String> = lines.toList()

    companion object {
        private const val MAX_LINES = 500
        private val instance = HyperLogger()

        @JvmStatic
        fun getInstance(): HyperLogger = instance
    }
}

package unnamed

// 垂直对齐枚举
enum class VerticalAlign { //支持上下对齐（上中下）
    /**
     * Chooses which font-metrics edge the y anchor marks before the baseline is computed.
     */
    TOP,    // 顶部对齐
    CENTER, // 垂直居中
    BOTTOM  // 底部对齐
}

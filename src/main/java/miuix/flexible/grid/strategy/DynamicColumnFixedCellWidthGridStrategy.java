/*
 * Computes a grid with a fixed cell width and as many columns as fit at the minimum spacing. The
 * leftover width is then spread evenly over the gaps, but no gap grows past maxColumnSpacing.
 * minShowColumnCount is never read.
 */
package miuix.flexible.grid.strategy;

import miuix.flexible.grid.HyperGridConfiguration;

/**
 * 固定cell大小动态修改列数的布局策略
 */
public class DynamicColumnFixedCellWidthGridStrategy {


    /**
     * 计算布局参数
     *
     * @param totalSize          总宽度
     * @param minColumnSpacing   最小间距
     * @param maxColumnSpacing   最大间距
     * @param currentCellWidth   当前cell宽度
     * @param minShowColumnCount 最小显示列数，无意义
     * @return 布局参数
     */
    public static HyperGridConfiguration getConfiguration(float totalSize,
                                                          float minColumnSpacing,
                                                          float maxColumnSpacing,
                                                          float currentCellWidth,
                                                          int minShowColumnCount) {
        HyperGridConfiguration configuration = new HyperGridConfiguration();

        // 保证 columnCount * currentCellWidth + (columnCount - 1) * minColumnSpacing <= totalSize 的最大 columnCount
        int columnCount = (int) ((totalSize + minColumnSpacing) / (minColumnSpacing + currentCellWidth));

        // Example: with totalSize 1000, cell 300 and min spacing 20, columnCount is 1020 / 320 =
        // 3.19, truncated to 3. The spacing is (1000 - 900) / 2 = 50.
        configuration.cellWidth = currentCellWidth;
        configuration.columnCount = columnCount;
        // With zero or one column there is no gap to divide, so spacing is 0. If totalSize is less
        // than one cell, columnCount is 0.
        configuration.columnSpacing =
                (columnCount <= 1)
                        ? 0
                        : (totalSize - columnCount * currentCellWidth) / (float) (columnCount - 1);

        // If the cap applies (say max 40 in the example), the gaps shrink and part of totalSize
        // stays unused after the last column.
        configuration.columnSpacing =
                Math.min(
                        maxColumnSpacing,
                        configuration.columnSpacing
                );

        return configuration;
    }
}

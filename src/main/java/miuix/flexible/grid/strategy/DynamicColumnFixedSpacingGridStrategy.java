/*
 * Computes a grid whose column spacing stays fixed at minColumnSpacing while the column count
 * follows totalSize: as many minCellWidth cells as fit, at least one, each widened to share the
 * width evenly and then capped at maxCellWidth.
 */
package miuix.flexible.grid.strategy;

import miuix.flexible.grid.HyperGridConfiguration;

/**
 * 列数动态调整的布局策略，但会保证最大的宽度以及固定的列间距
 */
public class DynamicColumnFixedSpacingGridStrategy {

    public static HyperGridConfiguration getConfiguration(float totalSize,
                                                          float minColumnSpacing,
                                                          float minCellWidth,
                                                          float maxCellWidth,
                                                          int minShowColumnCount) {
        HyperGridConfiguration configuration = new HyperGridConfiguration();

        int targetColumnCount;
        // Adding one spacing turns n cells and n - 1 gaps into n equal units of cell plus spacing.
        float totalSizeWithSpacing = totalSize + minColumnSpacing;

        // This is the number of minCellWidth cells that fit. For example, 1000 wide, spacing 20
        // and min 200 give 1020 / 220 = 4 columns, each 1020 / 4 - 20 = 235 wide before the
        // maxCellWidth cap.
        targetColumnCount = Math.max(1, (int) (totalSizeWithSpacing / (minCellWidth + minColumnSpacing)));

        configuration.cellWidth = (totalSizeWithSpacing) / (float) targetColumnCount - minColumnSpacing;
        // When the cap applies, spacing stays fixed, so the row ends short of totalSize.
        configuration.cellWidth = Math.min(
                maxCellWidth,
                configuration.cellWidth
        );
        configuration.columnCount = targetColumnCount;
        configuration.columnSpacing = minColumnSpacing;

        return configuration;
    }
}

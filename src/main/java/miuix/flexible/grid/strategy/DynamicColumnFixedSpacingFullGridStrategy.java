/*
 * Picks a column count so that each row divides evenly into minShowColumnCount. It first finds how
 * many columns of at least minCellWidth fit. It then steps down to the largest factor of
 * minShowColumnCount that fits, and widens the cells to fill totalSize. The fixed columnSpacing is
 * kept as given. Cell width is finally capped at maxCellWidth.
 */
package miuix.flexible.grid.strategy;

import java.util.ArrayList;
import java.util.List;

import miuix.flexible.grid.HyperGridConfiguration;

/**
 * 列数动态调整的布局策略，其中 cell 宽度会有变化，但是会保证填满，同时保证行上的每个 cell 都是对齐的，
 * 要求所有 cell 大小和间距都相同。
 */
public class DynamicColumnFixedSpacingFullGridStrategy {


    public static HyperGridConfiguration getConfiguration(float totalSize,
                                                          float columnSpacing,
                                                          float minCellWidth,
                                                          float maxCellWidth,
                                                          int minShowColumnCount) {
        HyperGridConfiguration configuration = new HyperGridConfiguration();

        // A minShowColumnCount of 1 or less skips the search and gives a single column as wide as
        // totalSize.
        int targetColumnCount = 1;

        if (minShowColumnCount > 1) {
            final List<Integer> factorSet = new ArrayList<>(16);

            // 所有因数，如 12 的因数为 1、2、3、4、6、12
            for (int i = 1; i <= minShowColumnCount; i++) {
                // The factors are collected in ascending order, which the search below relies on.
                if (minShowColumnCount % i == 0) {
                    factorSet.add(i);
                }
            }

            // 计算最大列显示数
            int maxShowColumnCount = (int) ((totalSize + columnSpacing) / (minCellWidth + columnSpacing));

            // This value is used unchanged only when no factor exceeds it, which means it is at
            // least minShowColumnCount; the clamp below then brings it back to minShowColumnCount.
            int maxSuitCount = maxShowColumnCount;

            // 取不超过最大列显示数的最大因数
            for (int i = 0; i < factorSet.size(); i++) {
                // Example: factors of 12 are 1, 2, 3, 4, 6, 12. With totalSize 1000, spacing 20
                // and min cell 200, maxShow is 1020 / 220 = 4. Factor 6 is the first one above 4,
                // so 4 columns are used. If even factor 1 exceeds maxShow (maxShow is 0), 1 column
                // is used.
                if (factorSet.get(i) > maxShowColumnCount) {
                    maxSuitCount = (i > 0) ? factorSet.get(i - 1) : 1;
                    break;
                }
            }

            targetColumnCount = maxSuitCount;
            if (maxSuitCount > minShowColumnCount) {
                // 最多只显示 minShowColumnCount 列
                targetColumnCount = minShowColumnCount;
            }
        }

        // In the example above, cellWidth is 1020 / 4 - 20 = 235. If the maxCellWidth cap applies,
        // the row no longer fills totalSize.
        configuration.cellWidth = (totalSize + columnSpacing) / (float) targetColumnCount - columnSpacing;
        configuration.cellWidth = Math.min(
                maxCellWidth,
                configuration.cellWidth
        );
        configuration.columnCount = targetColumnCount;
        configuration.columnSpacing = columnSpacing;

        return configuration;
    }
}

/*
 * Measures the children of a ConstraintWidgetContainer in step with its linear solver.
 * solverMeasure first tries the dependency-graph path when the optimizations allow it and no child
 * is chained or a VirtualLayout. If that leaves a dimension unsolved, it measures the children
 * through measureChildren, collects the MATCH_CONSTRAINT ones with updateHierarchy and solves with
 * solveLinearSystem. It then re-measures the collected children in up to two passes, solving again
 * after each pass that changed something. Every measurement goes through measure(), which fills
 * the one shared Measure, calls the container's Measurer and copies the result into the widget, so
 * each call must finish before the next begins.
 */
package androidx.constraintlayout.core.widgets.analyzer;

import java.util.ArrayList;

import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.Helper;
import androidx.constraintlayout.core.widgets.Optimizer;
import androidx.constraintlayout.core.widgets.VirtualLayout;

/**
 * mVariableDimensionsWidgets holds the children collected by updateHierarchy(). mMeasure is one state object
 * reused for every measure call.
 */
public class BasicMeasure {
    public final ArrayList<ConstraintWidget> mVariableDimensionsWidgets = new ArrayList<>();
    public Measure mMeasure = new Measure();
    /**
     * This container's minimums cap the wrap sizes in solverMeasure, and solveLinearSystem uses
     * its pass and layout(). The other methods act on the container passed to them.
     */
    public ConstraintWidgetContainer mConstraintWidgetContainer;

    public BasicMeasure(ConstraintWidgetContainer container) {
        this.mConstraintWidgetContainer = container;
    }

    /**
     * Fills shared state mMeasure from the widget, lets measurer fill measuredWidth, measuredHeight,
     * measuredBaseline, measuredHasBaseline and measuredNeedsSolverPass, then copies measuredWidth,
     * measuredHeight, measuredHasBaseline, measuredBaseline back into the widget.
     * measuredNeedsSolverPass is cleared first, so the result reflects only this call.
     */
    public final boolean measure(Measurer measurer, ConstraintWidget widget, int measureStrategy) {
        // The widget's behaviours and current size are the measurer's input. The outputs are not
        // cleared, so the measurer must set each of them, or the previous call's values are copied
        // into the widget.
        mMeasure.horizontalBehavior = widget.getHorizontalDimensionBehaviour();
        mMeasure.verticalBehavior = widget.getVerticalDimensionBehaviour();
        mMeasure.horizontalDimension = widget.getWidth();
        mMeasure.verticalDimension = widget.getHeight();
        Measure state = mMeasure;
        state.measuredNeedsSolverPass = false;
        state.measureStrategy = measureStrategy;
        DimensionBehaviour matchConstraint = DimensionBehaviour.MATCH_CONSTRAINT;
        boolean horizontalMatchConstraints = state.horizontalBehavior == matchConstraint;
        boolean verticalMatchConstraints = state.verticalBehavior == matchConstraint;
        // A dimension counts as fixed only with MATCH_CONSTRAINT on that axis and a positive
        // ratio. Example: a MATCH_CONSTRAINT width with mDimensionRatio 1.5 and
        // mResolvedMatchConstraintDefault[0] equal to 4 reaches the measurer as FIXED, with
        // horizontalDimension as the current width. With a ratio of 0, the behaviour stays
        // MATCH_CONSTRAINT.
        boolean horizontalDimensionFixed = horizontalMatchConstraints && widget.mDimensionRatio > 0.0F;
        boolean verticalDimensionFixed = verticalMatchConstraints && widget.mDimensionRatio > 0.0F;
        // FIXED is substituted only in the state copy; the widget's own behaviour is unchanged.
        if (horizontalDimensionFixed && widget.mResolvedMatchConstraintDefault[0] == 4) {
            state.horizontalBehavior = DimensionBehaviour.FIXED;
        }
        if (verticalDimensionFixed && widget.mResolvedMatchConstraintDefault[1] == 4) {
            state.verticalBehavior = DimensionBehaviour.FIXED;
        }
        measurer.measure(widget, state);
        widget.setWidth(mMeasure.measuredWidth);
        widget.setHeight(mMeasure.measuredHeight);
        widget.setHasBaseline(mMeasure.measuredHasBaseline);
        widget.setBaselineDistance(mMeasure.measuredBaseline);
        // Resets measureStrategy so one call's strategy does not carry into the next, since mMeasure is
        // shared.
        mMeasure.measureStrategy = Measure.SELF_DIMENSIONS;
        return mMeasure.measuredNeedsSolverPass;
    }

    /**
     * Iterate over the children and measure the ones that need it.
     */
    public final void measureChildren(ConstraintWidgetContainer container) {
        int childCount = container.mChildren.size();
        // With optimization bit 64, a child whose horizontal and vertical runs have both resolved
        // their dimension is skipped, keeping the size those runs gave it.
        boolean optimiseChains = container.optimizeFor(64);
        Measurer measurer = container.getMeasurer();
        for (int i = 0; i < childCount; i++) {
            ConstraintWidget widget = container.mChildren.get(i);
            // Instances of Guideline or Barrier are never measured here, nor widgets where isInVirtualLayout() is
            // true.
            if (widget instanceof Guideline || widget instanceof Barrier || widget.isInVirtualLayout()) {
                continue;
            }
            if (optimiseChains) {
                WidgetRun horizontalRun = widget.mHorizontalRun;
                if (horizontalRun != null) {
                    WidgetRun verticalRun = widget.mVerticalRun;
                    if (verticalRun != null && horizontalRun.mDimension.resolved && verticalRun.mDimension.resolved) {
                        continue;
                    }
                }
            }
            DimensionBehaviour horizontalBehavior = widget.getDimensionBehaviour(0);
            DimensionBehaviour verticalBehavior = widget.getDimensionBehaviour(1);
            DimensionBehaviour matchConstraint = DimensionBehaviour.MATCH_CONSTRAINT;
            // Children that are MATCH_CONSTRAINT on both axes with mMatchConstraintDefaultWidth and
            // mMatchConstraintDefaultHeight not 1 are not measured here.
            boolean measuredOnce = horizontalBehavior == matchConstraint && widget.mMatchConstraintDefaultWidth != 1
                    && verticalBehavior == matchConstraint && widget.mMatchConstraintDefaultHeight != 1;
            // Example: a child that is MATCH_CONSTRAINT on both axes with both defaults 0 is
            // skipped at once. With mMatchConstraintDefaultWidth 1 it is not, and only the flag-1
            // rules below can still skip it; those rules only ever add skips.
            boolean skipMeasure = measuredOnce;
            // With flag 1, a child that is MATCH_CONSTRAINT on one axis only with
            // mMatchConstraintDefaultWidth or mMatchConstraintDefaultHeight equal to 0 and not
            // isInHorizontalChain() is skipped. So is any MATCH_CONSTRAINT child with mDimensionRatio > 0.
            if (!measuredOnce && container.optimizeFor(1) && !(widget instanceof VirtualLayout)) {
                // Example with flag 1: a width MATCH_CONSTRAINT with default 0 and a WRAP_CONTENT
                // height, outside any horizontal chain, is skipped. The same child inside a
                // horizontal chain is measured.
                if (horizontalBehavior == matchConstraint && widget.mMatchConstraintDefaultWidth == 0 && verticalBehavior != matchConstraint
                        && !widget.isInHorizontalChain()) {
                    skipMeasure = true;
                }
                if (verticalBehavior == matchConstraint && widget.mMatchConstraintDefaultHeight == 0 && horizontalBehavior != matchConstraint
                        && !widget.isInHorizontalChain()) {
                    skipMeasure = true;
                }
                if ((horizontalBehavior == matchConstraint || verticalBehavior == matchConstraint)
                        && widget.mDimensionRatio > 0.0F) {
                    skipMeasure = true;
                }
            }
            if (!skipMeasure) {
                measure(measurer, widget, Measure.SELF_DIMENSIONS);
            }
        }
        // Called once after the loop, even when nothing was measured.
        measurer.didMeasures();
    }

    /**
     * Resize the container to the start size without minimums, then solve the layout again.
     */
    public final void solveLinearSystem(ConstraintWidgetContainer container, String message, int pass, int startWidth, int startHeight) {
        // Minimums are dropped before setting the start size and restored afterwards, so the start
        // size is applied even when it is below them.
        int minWidth = container.getMinWidth();
        int minHeight = container.getMinHeight();
        container.setMinWidth(0);
        container.setMinHeight(0);
        container.setWidth(startWidth);
        container.setHeight(startHeight);
        container.setMinWidth(minWidth);
        container.setMinHeight(minHeight);
        // The pass number is set before layout: solverMeasure passes 0 for the first solve and 1
        // or 2 for the intermediate ones.
        mConstraintWidgetContainer.setPass(pass);
        mConstraintWidgetContainer.layout();
    }

    /**
     * Always returns 0.
     */
    public long solverMeasure(ConstraintWidgetContainer container, int optimizations, int widthPadding, int heightPadding, int widthMode,
            int widthSize, int heightMode, int heightSize, int outerWrapWidth, int outerWrapHeight) {
        Measurer measurer = container.getMeasurer();
        int childCount = container.mChildren.size();
        // Captured before the graph path can clamp the size, and every solveLinearSystem call
        // below resets the container to these values. Example: a 500 by 300 container clamped to a
        // width of 400 on the graph path still starts each solve at 500 by 300.
        int startWidth = container.getWidth();
        int startHeight = container.getHeight();
        // Bit 128 also enables the bit-64 path.
        boolean optimizeWrap = Optimizer.enabled(optimizations, 128);
        boolean optimize = optimizeWrap || Optimizer.enabled(optimizations, 64);
        if (optimize) {
            // no graph optimization when a child is in a chain, has a ratio or is a virtual layout
            for (int i = 0; i < childCount; i++) {
                // The scan stops at the first disqualifying child; with no children, the
                // optimisation stays on.
                ConstraintWidget widget = container.mChildren.get(i);
                DimensionBehaviour matchConstraint = DimensionBehaviour.MATCH_CONSTRAINT;
                boolean horizontalMatchConstraints = widget.getHorizontalDimensionBehaviour() == matchConstraint;
                boolean verticalMatchConstraints = widget.getVerticalDimensionBehaviour() == matchConstraint;
                boolean ratioFixed = horizontalMatchConstraints && verticalMatchConstraints && widget.getDimensionRatio() > 0.0F;
                // Any child with isInHorizontalChain() or isInVerticalChain() true, or any VirtualLayout
                // child, disables the optimisation. A ratio alone does not.
                if (widget.isInHorizontalChain() && ratioFixed || widget.isInVerticalChain() && ratioFixed || widget instanceof VirtualLayout
                        || widget.isInHorizontalChain() || widget.isInVerticalChain()) {
                    optimize = false;
                    break;
                }
            }
        }
        if (optimize) {
            boolean solverFlag = o.d_2.r;
        }
        // 1073741824 is the exact measure mode
        boolean exactWidth = widthMode == 1073741824;
        boolean exactHeight = heightMode == 1073741824;
        // The graph path runs only when both dimensions are exact or bit 128 is set.
        boolean optimizeGraph = optimize && (exactWidth && exactHeight || optimizeWrap);
        boolean allSolved;
        int solvedDimensions;
        if (optimizeGraph) {
            // Each exact dimension is clamped to the smaller of the container limit and the given
            // size; invalidateGraph() runs after any change.
            int widthLimit = Math.min(container.getMaxWidth(), widthSize);
            // Example: getMaxWidth() 1000 and widthSize 1200 give 1000. A container already at
            // that width keeps its graph.
            int heightLimit = Math.min(container.getMaxHeight(), heightSize);
            if (exactWidth && container.getWidth() != widthLimit) {
                container.setWidth(widthLimit);
                container.invalidateGraph();
            }
            if (exactHeight && container.getHeight() != heightLimit) {
                container.setHeight(heightLimit);
                container.invalidateGraph();
            }
            // Only solvedDimensions == 2 with allSolved skips the measure passes below.
            if (exactWidth && exactHeight) {
                // With both sizes exact, one directMeasure call decides allSolved, and both
                // dimensions count as solved.
                allSolved = container.directMeasure(optimizeWrap);
                solvedDimensions = 2;
            } else {
                // Example: an exact width with bit 128 and an inexact height runs
                // directMeasureSetup and orientation 0 only. That leaves solvedDimensions at 1, so
                // the measure passes below still run even if allSolved is true.
                allSolved = container.directMeasureSetup(optimizeWrap);
                if (exactWidth) {
                    allSolved &= container.directMeasureWithOrientation(optimizeWrap, 0);
                    solvedDimensions = 1;
                } else {
                    solvedDimensions = 0;
                }
                if (exactHeight) {
                    // & rather than && keeps the orientation-1 measure running even after the
                    // setup or the width measure failed.
                    allSolved = container.directMeasureWithOrientation(optimizeWrap, 1) & allSolved;
                    solvedDimensions++;
                }
            }
            if (allSolved) {
                // Results are taken from the runs only when every graph step reported success.
                container.updateFromRuns(exactWidth, exactHeight);
            }
        } else {
            // Without the graph path, nothing counts as solved, so the measure passes always run.
            allSolved = false;
            solvedDimensions = 0;
        }
        if (!allSolved || solvedDimensions != 2) {
            // Restored at the end of this block, whatever the passes leave behind.
            int originalOptimization = container.getOptimizationLevel();
            // With no children, neither measureChildren nor its didMeasures call happens, and the
            // first solve below is skipped as well.
            if (childCount > 0) {
                // First pass. We measure the widgets, and see if some need a full measure pass
                measureChildren(container);
            }
            // let's check flexible widgets
            updateHierarchy(container);
            // The count is fixed once the children are collected; mVariableDimensionsWidgets is
            // not rebuilt during the passes below.
            int matchWidgetCount = mVariableDimensionsWidgets.size();
            if (childCount > 0) {
                // Solves at the size captured on entry, numbered pass 0.
                solveLinearSystem(container, "First pass", 0, startWidth, startHeight);
            }
            // Only MATCH_CONSTRAINT children take part in the re-measure passes; with none, the
            // single solve above is all.
            if (matchWidgetCount > 0) {
                DimensionBehaviour wrapContent = DimensionBehaviour.WRAP_CONTENT;
                boolean containerWrapWidth = container.getHorizontalDimensionBehaviour() == wrapContent;
                boolean containerWrapHeight = container.getVerticalDimensionBehaviour() == wrapContent;
                // Only grows, and only when the container wraps on that axis.
                int maxWidth = Math.max(container.getWidth(), mConstraintWidgetContainer.getMinWidth());
                int maxHeight = Math.max(container.getHeight(), mConstraintWidgetContainer.getMinHeight());
                boolean needSolverPass = false;
                // measure the virtual layouts before their content
                for (int i = 0; i < matchWidgetCount; i++) {
                    ConstraintWidget widget = mVariableDimensionsWidgets.get(i);
                    if (widget instanceof VirtualLayout) {
                        int oldWidth = widget.getWidth();
                        int oldHeight = widget.getHeight();
                        // | rather than || makes measure() run even when an earlier widget already
                        // asked for a solve; the same holds in the passes below.
                        boolean needsSolve = measure(measurer, widget, Measure.TRY_GIVEN_DIMENSIONS) | needSolverPass;
                        int width = widget.getWidth();
                        int height = widget.getHeight();
                        if (width != oldWidth) {
                            widget.setWidth(width);
                            if (containerWrapWidth && widget.getRight() > maxWidth) {
                                maxWidth = Math.max(maxWidth, widget.getRight() + widget.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
                            }
                            needsSolve = true;
                        }
                        if (height != oldHeight) {
                            widget.setHeight(height);
                            if (containerWrapHeight && widget.getBottom() > maxHeight) {
                                maxHeight = Math.max(maxHeight, widget.getBottom() + widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
                            }
                            needsSolve = true;
                        }
                        // needsSolve already includes the earlier needSolverPass, so the flag
                        // accumulates over all virtual layouts and adds each layout's own
                        // needSolverPass().
                        needSolverPass = needsSolve | ((VirtualLayout) widget).needSolverPass();
                    }
                }
                int pass = 0;
                // At most two passes, with strategy TRY_GIVEN_DIMENSIONS then USE_GIVEN_DIMENSIONS.
                // Each pass that changes a size, or the baseline of a hasBaseline() widget, is
                // followed by a solve numbered 1 or 2. A pass with no change ends the loop.
                while (pass < 2) {
                    for (int i = 0; i < matchWidgetCount; i++) {
                        ConstraintWidget widget = mVariableDimensionsWidgets.get(i);
                        // Skips Guideline, Helper and VirtualLayout (measured above), widgets with
                        // getVisibility() == 8, and, on the graph path, widgets whose runs both report
                        // mDimension.resolved.
                        if ((!(widget instanceof Helper) || widget instanceof VirtualLayout) && !(widget instanceof Guideline)
                                && widget.getVisibility() != 8
                                && (!optimizeGraph || !widget.mHorizontalRun.mDimension.resolved || !widget.mVerticalRun.mDimension.resolved)
                                && !(widget instanceof VirtualLayout)) {
                            // The old size and baseline are kept to detect whether this measure
                            // changed anything that needs a new solve.
                            int oldWidth = widget.getWidth();
                            int oldHeight = widget.getHeight();
                            int oldBaseline = widget.getBaselineDistance();
                            int measureStrategy = Measure.TRY_GIVEN_DIMENSIONS;
                            // Example: the first sweep measures with TRY_GIVEN_DIMENSIONS (1), and
                            // after one solve the second sweep uses USE_GIVEN_DIMENSIONS (2).
                            if (pass == 1) {
                                measureStrategy = Measure.USE_GIVEN_DIMENSIONS;
                            }
                            needSolverPass = measure(measurer, widget, measureStrategy) | needSolverPass;
                            int width = widget.getWidth();
                            int height = widget.getHeight();
                            if (width != oldWidth) {
                                widget.setWidth(width);
                                if (containerWrapWidth && widget.getRight() > maxWidth) {
                                    maxWidth = Math.max(maxWidth, widget.getRight() + widget.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
                                }
                                needSolverPass = true;
                            }
                            if (height != oldHeight) {
                                widget.setHeight(height);
                                if (containerWrapHeight && widget.getBottom() > maxHeight) {
                                    maxHeight = Math.max(maxHeight, widget.getBottom() + widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
                                }
                                needSolverPass = true;
                            }
                            // A baseline change is checked only when hasBaseline() is true; the
                            // baselines of other widgets are ignored.
                            if (widget.hasBaseline() && oldBaseline != widget.getBaselineDistance()) {
                                needSolverPass = true;
                            }
                        }
                    }
                    if (!needSolverPass) {
                        break;
                    }
                    // Example: a width change in the sweep at pass 0 leads to a solve as pass 1.
                    // If the next sweep changes nothing, the loop ends there; otherwise it solves
                    // as pass 2 and stops.
                    pass++;
                    solveLinearSystem(container, "intermediate pass", pass, startWidth, startHeight);
                    // Cleared so the next sweep asks for a solve only for its own changes.
                    needSolverPass = false;
                }
            }
            container.setOptimizationLevel(originalOptimization);
        }
        return 0L;
    }

    /**
     * Iterate over the children and collect the ones with match constraints.
     */
    public void updateHierarchy(ConstraintWidgetContainer container) {
        // Rebuilt from scratch on each call; a widget is kept if either axis is MATCH_CONSTRAINT.
        mVariableDimensionsWidgets.clear();
        int childCount = container.mChildren.size();
        for (int i = 0; i < childCount; i++) {
            ConstraintWidget widget = container.mChildren.get(i);
            DimensionBehaviour horizontalBehavior = widget.getHorizontalDimensionBehaviour();
            DimensionBehaviour matchConstraint = DimensionBehaviour.MATCH_CONSTRAINT;
            // Example: a widget with a FIXED width and a MATCH_CONSTRAINT height is collected,
            // while one that is FIXED on both axes is not.
            if (horizontalBehavior == matchConstraint || widget.getVerticalDimensionBehaviour() == matchConstraint) {
                mVariableDimensionsWidgets.add(widget);
            }
        }
        // The graph is invalidated after every collection, as solverMeasure does after a size
        // change.
        container.invalidateGraph();
    }

    /**
     * Strategies passed in measureStrategy: SELF_DIMENSIONS is 0 by default, TRY_GIVEN_DIMENSIONS is
     * 1, USE_GIVEN_DIMENSIONS is 2.
     */
    public static class Measure {
        public static int SELF_DIMENSIONS;
        public static int TRY_GIVEN_DIMENSIONS = 1;
        public static int USE_GIVEN_DIMENSIONS = 2;
        /**
         * Inputs filled by measure(); horizontalBehavior and verticalBehavior may read FIXED where
         * the widget itself is MATCH_CONSTRAINT.
         */
        public DimensionBehaviour horizontalBehavior;
        public DimensionBehaviour verticalBehavior;
        public int horizontalDimension;
        public int verticalDimension;
        /**
         * Outputs set by the Measurer and copied into the widget by measure(); they keep their
         * values between calls.
         */
        public int measuredWidth;
        public int measuredHeight;
        public int measuredBaseline;
        public boolean measuredHasBaseline;
        public boolean measuredNeedsSolverPass;
        public int measureStrategy;
    }

    /**
     * measure measures one widget into the state; didMeasures is called once after measureChildren()
     * finishes its loop.
     */
    public interface Measurer {
        void didMeasures();

        /**
         * Receives the shared state with its inputs filled. Whatever it leaves in measuredWidth,
         * measuredHeight, measuredBaseline and measuredHasBaseline is copied into the widget.
         */
        void measure(ConstraintWidget widget, Measure state);
    }
}

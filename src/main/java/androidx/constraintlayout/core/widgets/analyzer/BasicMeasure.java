package t;

import java.util.ArrayList;

/**
 * a holds the children collected by e(). b is one state object reused for every measure call.
 */
public class b_2 {
    public final ArrayList<s.e_2> a = new ArrayList<>();
    public a_2 b = new a_2();
    public s.f_2 c;

    public b_2(s.f_2 container) {
        this.c = container;
    }

    /**
     * Fills shared state b from the widget, lets measurer fill e, f, g, h and i, then copies e, f,
     * h, g back into the widget. i is cleared first, so the result reflects only this call.
     */
    public final boolean a(b_3 measurer, s.e_2 widget, int measureStrategy) {
        b.a = widget.C();
        b.b = widget.V();
        b.c = widget.Y();
        b.d = widget.z();
        a_2 state = b;
        state.i = false;
        state.j = measureStrategy;
        s.e_2.b_2 matchConstraint = s.e_2.b_2.MATCH_CONSTRAINT;
        boolean horizontalMatchConstraints = state.a == matchConstraint;
        boolean verticalMatchConstraints = state.b == matchConstraint;
        boolean horizontalDimensionFixed = horizontalMatchConstraints && widget.f0 > 0.0F;
        boolean verticalDimensionFixed = verticalMatchConstraints && widget.f0 > 0.0F;
        // FIXED is substituted only in the state copy; the widget's own behaviour is unchanged.
        if (horizontalDimensionFixed && widget.y[0] == 4) {
            state.a = s.e_2.b_2.FIXED;
        }
        if (verticalDimensionFixed && widget.y[1] == 4) {
            state.b = s.e_2.b_2.FIXED;
        }
        measurer.b(widget, state);
        widget.o1(b.e);
        widget.P0(b.f);
        widget.O0(b.h);
        widget.E0(b.g);
        // Resets j so one call's strategy does not carry into the next, since b is shared.
        b.j = a_2.k;
        return b.i;
    }

    /**
     * Iterate over the children and measure the ones that need it.
     */
    public final void b(s.f_2 container) {
        int childCount = container.V0.size();
        boolean optimiseChains = container.Y1(64);
        b_3 measurer = container.N1();
        for (int i = 0; i < childCount; i++) {
            s.e_2 widget = container.V0.get(i);
            // Instances of h_2 or a_2 are never measured here, nor widgets where n0() is true.
            if (widget instanceof s.h_2 || widget instanceof s.a_2 || widget.n0()) {
                continue;
            }
            if (optimiseChains) {
                p_2 horizontalRun = widget.e;
                if (horizontalRun != null) {
                    p_2 verticalRun = widget.f;
                    if (verticalRun != null && horizontalRun.e.j && verticalRun.e.j) {
                        continue;
                    }
                }
            }
            s.e_2.b_2 horizontalBehavior = widget.w(0);
            s.e_2.b_2 verticalBehavior = widget.w(1);
            s.e_2.b_2 matchConstraint = s.e_2.b_2.MATCH_CONSTRAINT;
            // Children that are MATCH_CONSTRAINT on both axes with w and x not 1 are not measured
            // here.
            boolean measuredOnce = horizontalBehavior == matchConstraint && widget.w != 1
                    && verticalBehavior == matchConstraint && widget.x != 1;
            boolean skipMeasure = measuredOnce;
            // With flag 1, a child that is MATCH_CONSTRAINT on one axis only with w or x equal to
            // 0 and not k0() is skipped. So is any MATCH_CONSTRAINT child with f0 > 0.
            if (!measuredOnce && container.Y1(1) && !(widget instanceof s.m_2)) {
                if (horizontalBehavior == matchConstraint && widget.w == 0 && verticalBehavior != matchConstraint
                        && !widget.k0()) {
                    skipMeasure = true;
                }
                if (verticalBehavior == matchConstraint && widget.x == 0 && horizontalBehavior != matchConstraint
                        && !widget.k0()) {
                    skipMeasure = true;
                }
                if ((horizontalBehavior == matchConstraint || verticalBehavior == matchConstraint)
                        && widget.f0 > 0.0F) {
                    skipMeasure = true;
                }
            }
            if (!skipMeasure) {
                a(measurer, widget, a_2.k);
            }
        }
        // Called once after the loop, even when nothing was measured.
        measurer.a();
    }

    /**
     * Resize the container to the start size without minimums, then solve the layout again.
     */
    public final void c(s.f_2 container, String message, int pass, int startWidth, int startHeight) {
        // Minimums are dropped before setting the start size and restored afterwards, so the start
        // size is applied even when it is below them.
        int minWidth = container.K();
        int minHeight = container.J();
        container.e1(0);
        container.d1(0);
        container.o1(startWidth);
        container.P0(startHeight);
        container.e1(minWidth);
        container.d1(minHeight);
        c.c2(pass);
        c.w1();
    }

    /**
     * Always returns 0.
     */
    public long d(s.f_2 container, int optimizations, int widthPadding, int heightPadding, int widthMode,
            int widthSize, int heightMode, int heightSize, int outerWrapWidth, int outerWrapHeight) {
        b_3 measurer = container.N1();
        int childCount = container.V0.size();
        int startWidth = container.Y();
        int startHeight = container.z();
        // Bit 128 also enables the bit-64 path.
        boolean optimizeWrap = s.k_2.b(optimizations, 128);
        boolean optimize = optimizeWrap || s.k_2.b(optimizations, 64);
        if (optimize) {
            // no graph optimization when a child is in a chain, has a ratio or is a virtual layout
            for (int i = 0; i < childCount; i++) {
                s.e_2 widget = container.V0.get(i);
                s.e_2.b_2 matchConstraint = s.e_2.b_2.MATCH_CONSTRAINT;
                boolean horizontalMatchConstraints = widget.C() == matchConstraint;
                boolean verticalMatchConstraints = widget.V() == matchConstraint;
                boolean ratioFixed = horizontalMatchConstraints && verticalMatchConstraints && widget.x() > 0.0F;
                // Any child with k0() or m0() true, or any m_2 child, disables the optimisation. A
                // ratio alone does not.
                if (widget.k0() && ratioFixed || widget.m0() && ratioFixed || widget instanceof s.m_2
                        || widget.k0() || widget.m0()) {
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
            // size; R1 runs after any change.
            int widthLimit = Math.min(container.I(), widthSize);
            int heightLimit = Math.min(container.H(), heightSize);
            if (exactWidth && container.Y() != widthLimit) {
                container.o1(widthLimit);
                container.R1();
            }
            if (exactHeight && container.z() != heightLimit) {
                container.P0(heightLimit);
                container.R1();
            }
            // Only solvedDimensions == 2 with allSolved skips the measure passes below.
            if (exactWidth && exactHeight) {
                allSolved = container.J1(optimizeWrap);
                solvedDimensions = 2;
            } else {
                allSolved = container.K1(optimizeWrap);
                if (exactWidth) {
                    allSolved &= container.L1(optimizeWrap, 0);
                    solvedDimensions = 1;
                } else {
                    solvedDimensions = 0;
                }
                if (exactHeight) {
                    allSolved = container.L1(optimizeWrap, 1) & allSolved;
                    solvedDimensions++;
                }
            }
            if (allSolved) {
                container.t1(exactWidth, exactHeight);
            }
        } else {
            allSolved = false;
            solvedDimensions = 0;
        }
        if (!allSolved || solvedDimensions != 2) {
            // Restored at the end of this block, whatever the passes leave behind.
            int originalOptimization = container.O1();
            if (childCount > 0) {
                // First pass. We measure the widgets, and see if some need a full measure pass
                b(container);
            }
            // let's check flexible widgets
            e(container);
            int matchWidgetCount = a.size();
            if (childCount > 0) {
                c(container, "First pass", 0, startWidth, startHeight);
            }
            if (matchWidgetCount > 0) {
                s.e_2.b_2 wrapContent = s.e_2.b_2.WRAP_CONTENT;
                boolean containerWrapWidth = container.C() == wrapContent;
                boolean containerWrapHeight = container.V() == wrapContent;
                // Only grows, and only when the container wraps on that axis.
                int maxWidth = Math.max(container.Y(), c.K());
                int maxHeight = Math.max(container.z(), c.J());
                boolean needSolverPass = false;
                // measure the virtual layouts before their content
                for (int i = 0; i < matchWidgetCount; i++) {
                    s.e_2 widget = a.get(i);
                    if (widget instanceof s.m_2) {
                        int oldWidth = widget.Y();
                        int oldHeight = widget.z();
                        boolean needsSolve = a(measurer, widget, a_2.l) | needSolverPass;
                        int width = widget.Y();
                        int height = widget.z();
                        if (width != oldWidth) {
                            widget.o1(width);
                            if (containerWrapWidth && widget.O() > maxWidth) {
                                maxWidth = Math.max(maxWidth, widget.O() + widget.q(s.d_2.b_2.RIGHT).f());
                            }
                            needsSolve = true;
                        }
                        if (height != oldHeight) {
                            widget.P0(height);
                            if (containerWrapHeight && widget.t() > maxHeight) {
                                maxHeight = Math.max(maxHeight, widget.t() + widget.q(s.d_2.b_2.BOTTOM).f());
                            }
                            needsSolve = true;
                        }
                        needSolverPass = needsSolve | ((s.m_2) widget).J1();
                    }
                }
                int pass = 0;
                // At most two passes, with strategy l then m. Each pass that changes a size, or
                // the baseline of a b0() widget, is followed by a solve numbered 1 or 2. A pass
                // with no change ends the loop.
                while (pass < 2) {
                    for (int i = 0; i < matchWidgetCount; i++) {
                        s.e_2 widget = a.get(i);
                        // Skips h_2, i_2 and m_2 (measured above), widgets with X() == 8, and, on
                        // the graph path, widgets whose runs both report e.j.
                        if ((!(widget instanceof s.i_2) || widget instanceof s.m_2) && !(widget instanceof s.h_2)
                                && widget.X() != 8
                                && (!optimizeGraph || !widget.e.e.j || !widget.f.e.j)
                                && !(widget instanceof s.m_2)) {
                            int oldWidth = widget.Y();
                            int oldHeight = widget.z();
                            int oldBaseline = widget.r();
                            int measureStrategy = a_2.l;
                            if (pass == 1) {
                                measureStrategy = a_2.m;
                            }
                            needSolverPass = a(measurer, widget, measureStrategy) | needSolverPass;
                            int width = widget.Y();
                            int height = widget.z();
                            if (width != oldWidth) {
                                widget.o1(width);
                                if (containerWrapWidth && widget.O() > maxWidth) {
                                    maxWidth = Math.max(maxWidth, widget.O() + widget.q(s.d_2.b_2.RIGHT).f());
                                }
                                needSolverPass = true;
                            }
                            if (height != oldHeight) {
                                widget.P0(height);
                                if (containerWrapHeight && widget.t() > maxHeight) {
                                    maxHeight = Math.max(maxHeight, widget.t() + widget.q(s.d_2.b_2.BOTTOM).f());
                                }
                                needSolverPass = true;
                            }
                            if (widget.b0() && oldBaseline != widget.r()) {
                                needSolverPass = true;
                            }
                        }
                    }
                    if (!needSolverPass) {
                        break;
                    }
                    pass++;
                    c(container, "intermediate pass", pass, startWidth, startHeight);
                    needSolverPass = false;
                }
            }
            container.b2(originalOptimization);
        }
        return 0L;
    }

    /**
     * Iterate over the children and collect the ones with match constraints.
     */
    public void e(s.f_2 container) {
        // Rebuilt from scratch on each call; a widget is kept if either axis is MATCH_CONSTRAINT.
        a.clear();
        int childCount = container.V0.size();
        for (int i = 0; i < childCount; i++) {
            s.e_2 widget = container.V0.get(i);
            s.e_2.b_2 horizontalBehavior = widget.C();
            s.e_2.b_2 matchConstraint = s.e_2.b_2.MATCH_CONSTRAINT;
            if (horizontalBehavior == matchConstraint || widget.V() == matchConstraint) {
                a.add(widget);
            }
        }
        container.R1();
    }

    /**
     * Strategies passed in j: k is 0 by default, l is 1, m is 2.
     */
    public static class a_2 {
        public static int k;
        public static int l = 1;
        public static int m = 2;
        public s.e_2.b_2 a;
        public s.e_2.b_2 b;
        public int c;
        public int d;
        public int e;
        public int f;
        public int g;
        public boolean h;
        public boolean i;
        public int j;
    }

    /**
     * b measures one widget into the state; a is called once after b() finishes its loop.
     */
    public interface b_3 {
        void a();

        void b(s.e_2 widget, a_2 state);
    }
}

/*
 * Carries only metadata: the class declares no fields, methods or constructors of its own, and
 * everything it holds is the annotation placed on it. That annotation names classes by class
 * literal, so each listed class must exist for this file to compile. Removing or renaming any of
 * them breaks the build at this point.
 */
package com.galtator.openapp;

import hilt_aggregated_deps.a0;
import hilt_aggregated_deps.b0;
import hilt_aggregated_deps.c0;
import hilt_aggregated_deps.d0;
import hilt_aggregated_deps.e0;
import hilt_aggregated_deps.x;
import hilt_aggregated_deps.y;
import hilt_aggregated_deps.z;

/**
 * The three attributes hold 31 class literals under aggregatedDeps, 15 under defineComponentDeps
 * and exactly one under rootDeps. Entries x, y, z and a0 through e0 are written unqualified
 * because of the imports above, while a through w carry their full package name; both forms name
 * classes in the same package.
 */
@dagger.hilt.internal.componenttreedeps.a(aggregatedDeps = {hilt_aggregated_deps.a.class, hilt_aggregated_deps.b.class, hilt_aggregated_deps.c.class, hilt_aggregated_deps.d.class, hilt_aggregated_deps.e.class, hilt_aggregated_deps.f.class, hilt_aggregated_deps.g.class, hilt_aggregated_deps.h.class, hilt_aggregated_deps.i.class, hilt_aggregated_deps.j.class, hilt_aggregated_deps.k.class, hilt_aggregated_deps.l.class, hilt_aggregated_deps.m.class, hilt_aggregated_deps.n.class, hilt_aggregated_deps.o.class, hilt_aggregated_deps.p.class, hilt_aggregated_deps.q.class, hilt_aggregated_deps.r.class, hilt_aggregated_deps.s.class, hilt_aggregated_deps.t.class, hilt_aggregated_deps.u.class, hilt_aggregated_deps.v.class, hilt_aggregated_deps.w.class, x.class, y.class, z.class, a0.class, b0.class, c0.class, d0.class, e0.class}, defineComponentDeps = {dagger.hilt.processor.internal.definecomponent.codegen.a.class, dagger.hilt.processor.internal.definecomponent.codegen.b.class, dagger.hilt.processor.internal.definecomponent.codegen.c.class, dagger.hilt.processor.internal.definecomponent.codegen.d.class, dagger.hilt.processor.internal.definecomponent.codegen.e.class, dagger.hilt.processor.internal.definecomponent.codegen.f.class, dagger.hilt.processor.internal.definecomponent.codegen.g.class, dagger.hilt.processor.internal.definecomponent.codegen.h.class, dagger.hilt.processor.internal.definecomponent.codegen.i.class, dagger.hilt.processor.internal.definecomponent.codegen.j.class, dagger.hilt.processor.internal.definecomponent.codegen.k.class, dagger.hilt.processor.internal.definecomponent.codegen.l.class, dagger.hilt.processor.internal.definecomponent.codegen.m.class, dagger.hilt.processor.internal.definecomponent.codegen.n.class, dagger.hilt.processor.internal.definecomponent.codegen.o.class}, rootDeps = dagger.hilt.internal.aggregatedroot.codegen.a.class)
public final class AppComponentTreeDeps {
}

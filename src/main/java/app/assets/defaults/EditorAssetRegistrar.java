/*
 * Fills the editor's filter list. registerAssets fetches the AssetConfig state model from the
 * StateHandler, takes its FilterAsset list builder, and adds FilterAsset.NONE followed by 69
 * filter instances from the wi package, each one created fresh on every call. Nothing is read back
 * or checked. The method keeps no record of having run, so each call issues all 70 add calls
 * again.
 */
package app.assets.defaults;

import ly.img.android.pesdk.backend.model.state.AssetConfig;

import wi.a1_2;
import wi.b1_2;
import wi.c1_2;
import wi.d1_2;
import wi.e1_2;
import wi.f1_2;
import wi.g1_2;
import wi.h1_2;
import wi.i0_2;
import wi.i1_2;
import wi.j0_2;
import wi.j1_2;
import wi.k0_2;
import wi.k1_2;
import wi.l0_2;
import wi.l1_2;
import wi.m0_2;
import wi.m1_2;
import wi.n0_2;
import wi.n1_2;
import wi.o0_2;
import wi.o1_2;
import wi.p0_2;
import wi.p1_2;
import wi.q0_2;
import wi.q1_2;
import wi.r0_2;
import wi.s0_2;
import wi.t0_2;
import wi.u0_2;
import wi.v0_2;
import wi.w0_2;
import wi.x0_2;
import wi.y0_2;
import wi.z0_2;
import assets.AssetConfigBuilder;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 编辑器的资源配置
 */
abstract class EditorAssetRegistrar {

    /**
     * Appends the default entries to the FilterAsset list of the handler's AssetConfig, one entry per
     * call.
     */
    static void registerAssets(StateHandler stateHandler) {

        // The cast throws ClassCastException if getStateModel returns anything other than an AssetConfig.
        AssetConfig assetConfig = (AssetConfig) stateHandler.getStateModel(AssetConfig.class);

        // Every add below goes to the builder returned for FilterAsset.class. Nothing here creates
        // that list, so it comes from the AssetConfig that the handler holds.
        AssetConfigBuilder assetList = assetConfig.getAssetList(filter.FilterAsset.class);
        // FilterAsset.NONE goes in first, ahead of every wi entry.
        assetList.add(filter.FilterAsset.NONE);

        // The wi entries are added in this fixed order, not in order of name: g_2 comes before
        // f_2, c_2 follows h_2, and j0_2 precedes i0_2. Reordering these lines changes the
        // sequence the builder receives.
        assetList.add(new j1_2());
        assetList.add(new k1_2());
        assetList.add(new l1_2());
        assetList.add(new m1_2());
        assetList.add(new n1_2());
        assetList.add(new o1_2());
        assetList.add(new p1_2());
        assetList.add(new q1_2());
        assetList.add(new wi.a_2());
        assetList.add(new wi.b_2());
        assetList.add(new wi.d_2());
        assetList.add(new wi.e_2());
        assetList.add(new wi.g_2());
        assetList.add(new wi.f_2());
        assetList.add(new wi.h_2());
        assetList.add(new wi.c_2());
        assetList.add(new wi.i_2());
        assetList.add(new wi.j_2());

        // The second block continues the same list with 51 more entries. wi.t is the only one
        // without the _2 suffix, and like the rest it is built with no arguments.
        assetList.add(new wi.k_2());
        assetList.add(new wi.l_2());
        assetList.add(new wi.m_2());
        assetList.add(new wi.n_2());
        assetList.add(new wi.o_2());
        assetList.add(new wi.p_2());
        assetList.add(new wi.q_2());
        assetList.add(new wi.r_2());
        assetList.add(new wi.s_2());
        assetList.add(new wi.t());
        assetList.add(new wi.u_2());
        assetList.add(new wi.v_2());
        assetList.add(new wi.w_2());
        assetList.add(new wi.x_2());
        assetList.add(new wi.y_2());
        assetList.add(new wi.z_2());
        assetList.add(new wi.a0_2());
        assetList.add(new wi.b0_2());
        assetList.add(new wi.c0_2());
        assetList.add(new wi.d0_2());
        assetList.add(new wi.e0_2());
        assetList.add(new wi.f0_2());
        assetList.add(new wi.g0_2());
        assetList.add(new wi.h0_2());
        assetList.add(new j0_2());
        assetList.add(new i0_2());
        assetList.add(new k0_2());
        assetList.add(new l0_2());
        assetList.add(new m0_2());
        assetList.add(new n0_2());
        assetList.add(new o0_2());
        assetList.add(new p0_2());
        assetList.add(new q0_2());
        assetList.add(new r0_2());
        assetList.add(new s0_2());
        assetList.add(new t0_2());
        assetList.add(new u0_2());
        assetList.add(new v0_2());
        assetList.add(new w0_2());
        assetList.add(new x0_2());
        assetList.add(new y0_2());
        assetList.add(new z0_2());
        assetList.add(new a1_2());
        assetList.add(new b1_2());
        assetList.add(new c1_2());
        assetList.add(new d1_2());
        assetList.add(new e1_2());
        assetList.add(new f1_2());
        assetList.add(new g1_2());
        assetList.add(new h1_2());
        // After this call the list has received NONE plus 69 wi entries, 70 adds per invocation.
        assetList.add(new i1_2());
    }
}

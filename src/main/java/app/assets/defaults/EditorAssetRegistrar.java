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
import al.a_2;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * 编辑器的资源配置
 */
abstract class EditorAssetRegistrar {

    /**
     * Appends the default entries to the pj.b_2 list of the handler's AssetConfig, one entry per
     * call.
     */
    static void registerAssets(StateHandler stateHandler) {

        // The cast throws ClassCastException if getStateModel returns anything other than an AssetConfig.
        AssetConfig assetConfig = (AssetConfig) stateHandler.getStateModel(AssetConfig.class);

        a_2 assetList = assetConfig.X(pj.b_2.class);
        // pj.b_2.n goes in first, ahead of every wi entry.
        assetList.a(pj.b_2.n);

        assetList.a(new j1_2());
        assetList.a(new k1_2());
        assetList.a(new l1_2());
        assetList.a(new m1_2());
        assetList.a(new n1_2());
        assetList.a(new o1_2());
        assetList.a(new p1_2());
        assetList.a(new q1_2());
        // Entries are appended in the order written. A few break alphabetical order (g_2 before
        // f_2, c_2 after h_2, j0_2 before i0_2), so sorting these lines changes the list order.
        assetList.a(new wi.a_2());
        assetList.a(new wi.b_2());
        assetList.a(new wi.d_2());
        assetList.a(new wi.e_2());
        assetList.a(new wi.g_2());
        assetList.a(new wi.f_2());
        assetList.a(new wi.h_2());
        assetList.a(new wi.c_2());
        assetList.a(new wi.i_2());
        assetList.a(new wi.j_2());

        assetList.a(new wi.k_2());
        assetList.a(new wi.l_2());
        assetList.a(new wi.m_2());
        assetList.a(new wi.n_2());
        assetList.a(new wi.o_2());
        assetList.a(new wi.p_2());
        assetList.a(new wi.q_2());
        assetList.a(new wi.r_2());
        assetList.a(new wi.s_2());
        // wi.t has no _2 suffix; it is a separate class name and is used as it stands.
        assetList.a(new wi.t());
        assetList.a(new wi.u_2());
        assetList.a(new wi.v_2());
        assetList.a(new wi.w_2());
        assetList.a(new wi.x_2());
        assetList.a(new wi.y_2());
        assetList.a(new wi.z_2());
        assetList.a(new wi.a0_2());
        assetList.a(new wi.b0_2());
        assetList.a(new wi.c0_2());
        assetList.a(new wi.d0_2());
        assetList.a(new wi.e0_2());
        assetList.a(new wi.f0_2());
        assetList.a(new wi.g0_2());
        assetList.a(new wi.h0_2());
        assetList.a(new j0_2());
        assetList.a(new i0_2());
        assetList.a(new k0_2());
        assetList.a(new l0_2());
        assetList.a(new m0_2());
        assetList.a(new n0_2());
        assetList.a(new o0_2());
        assetList.a(new p0_2());
        assetList.a(new q0_2());
        assetList.a(new r0_2());
        assetList.a(new s0_2());
        assetList.a(new t0_2());
        assetList.a(new u0_2());
        assetList.a(new v0_2());
        assetList.a(new w0_2());
        assetList.a(new x0_2());
        assetList.a(new y0_2());
        assetList.a(new z0_2());
        assetList.a(new a1_2());
        assetList.a(new b1_2());
        assetList.a(new c1_2());
        assetList.a(new d1_2());
        assetList.a(new e1_2());
        assetList.a(new f1_2());
        assetList.a(new g1_2());
        assetList.a(new h1_2());
        assetList.a(new i1_2());
    }
}

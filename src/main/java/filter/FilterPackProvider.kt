package filter

import ly.img.android.pesdk.ui.panels.item.FilterItem
import ly.img.android.pesdk.ui.panels.item.StringKeyItem

/**
 * The filter pack: "no filter" ([FilterAsset.NONE]) and one item for each built-in preset that
 * EditorAssetRegistrar registers (wi.*), in its order, with the same id and the class name as name.
 */
object FilterPackProvider {
    private const val PRESETS = "j1_2 k1_2 l1_2 m1_2 n1_2 o1_2 p1_2 q1_2 a_2 b_2 d_2 e_2 g_2 f_2 h_2 c_2 i_2 j_2 " +
        "k_2 l_2 m_2 n_2 o_2 p_2 q_2 r_2 s_2 t u_2 v_2 w_2 x_2 y_2 z_2 a0_2 b0_2 c0_2 d0_2 e0_2 f0_2 g0_2 h0_2 " +
        "j0_2 i0_2 k0_2 l0_2 m0_2 n0_2 o0_2 p0_2 q0_2 r0_2 s0_2 t0_2 u0_2 v0_2 w0_2 x0_2 y0_2 z0_2 a1_2 b1_2 " +
        "c1_2 d1_2 e1_2 f1_2 g1_2 h1_2 i1_2"

    @JvmStatic
    fun getFilterPack(): List<StringKeyItem?> = listOf<StringKeyItem?>(FilterItem(FilterAsset.NONE.id, "None")) +
        PRESETS.split(" ").map { FilterItem("imgly_lut_$it", it.removeSuffix("_2").uppercase()) }
}

/*
 * Carries text-to-image settings between Android components through a Parcel. writeToParcel writes
 * the eight fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. CREATOR rebuilds instances on the receiving side.
 */
package stable.diffusion.aivata.android.model

import android.os.Parcel
import android.os.Parcelable

class Txt2ImgConfig() : Parcelable {
    var model_name: String? = ""
    var prompts: String? = ""
    var negative_prompts: String? = ""
    var steps = 20
    var cfg_scale: String? = ""
    var sampler_index: String? = ""
    var double_steps = false
    var batch = 1

    /**
     * Reads must mirror writeToParcel exactly; reordering either side shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        model_name = parcel.readString()
        prompts = parcel.readString()
        negative_prompts = parcel.readString()
        steps = parcel.readInt()
        cfg_scale = parcel.readString()
        sampler_index = parcel.readString()
        // The boolean travels as one byte: 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        double_steps = parcel.readByte() != 0.toByte()
        batch = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(model_name)
        parcel.writeString(prompts)
        parcel.writeString(negative_prompts)
        parcel.writeInt(steps)
        parcel.writeString(cfg_scale)
        parcel.writeString(sampler_index)
        parcel.writeByte(if (double_steps) 1 else 0)
        parcel.writeInt(batch)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Txt2ImgConfig> {
        override fun createFromParcel(parcel: Parcel): Txt2ImgConfig {
            return Txt2ImgConfig(parcel)
        }

        override fun newArray(size: Int): Array<Txt2ImgConfig?> {
            return arrayOfNulls(size)
        }
    }
}

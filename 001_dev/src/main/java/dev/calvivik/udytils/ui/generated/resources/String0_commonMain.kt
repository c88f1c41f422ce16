/*
 * Declares string resource handles for the UI module, each pointing to a byte range inside one
 * shared commonMain strings file, plus a collector that registers them by key. Each property
 * builds its StringResource on first read and reuses that instance afterwards. The collector reads
 * every property, so calling it forces all of them to build. Looking a key up in the filled map
 * returns the same objects as reading the properties directly.
 */
package dev.calvivik.udytils.ui.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * Path prefix joined to each item's file name, so every entry below resolves under this one
 * directory.
 */
private const val MD: String = "composeResources/dev.calvivik.udytils.ui.generated.resources/"

@ResourceContentHash(hash = 111733814)
internal val Res.string.close: StringResource by lazy {
      // The item has an empty qualifier set, so it applies to every locale and configuration. The
      // two numbers are the byte offset and length inside the file: here they are 10 and 21, so
      // the text ends at byte 31.
      StringResource(
    id = "string:close", 
    key = "close",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 21),
    )
)
}

@ResourceContentHash(hash = 1976855628)
internal val Res.string.confirm: StringResource by lazy {
      StringResource(
    id = "string:confirm", 
    key = "confirm",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 32, 27),
    )
)
}

@ResourceContentHash(hash = -629765455)
internal val Res.string.permission_name_bluetoothConnect: StringResource by lazy {
      StringResource(
    id = "string:permission_name_bluetoothConnect", 
    key = "permission_name_bluetoothConnect",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 60, 64),
    )
)
}

@ResourceContentHash(hash = -2118824757)
internal val Res.string.permission_name_bluetoothScan: StringResource by lazy {
      StringResource(
    id = "string:permission_name_bluetoothScan", 
    key = "permission_name_bluetoothScan",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 125, 57),
    )
)
}

@ResourceContentHash(hash = -1321802677)
internal val Res.string.permission_name_camera: StringResource by lazy {
      StringResource(
    id = "string:permission_name_camera", 
    key = "permission_name_camera",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 183, 38),
    )
)
}

@ResourceContentHash(hash = 2031742682)
internal val Res.string.permission_name_location: StringResource by lazy {
      StringResource(
    id = "string:permission_name_location", 
    key = "permission_name_location",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 222, 44),
    )
)
}

@ResourceContentHash(hash = -1199043326)
internal val Res.string.permission_name_microphone: StringResource by lazy {
      StringResource(
    id = "string:permission_name_microphone", 
    key = "permission_name_microphone",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 267, 50),
    )
)
}

@ResourceContentHash(hash = 742309203)
internal val Res.string.permission_name_nearbyWifiDevices: StringResource by lazy {
      StringResource(
    id = "string:permission_name_nearbyWifiDevices", 
    key = "permission_name_nearbyWifiDevices",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 318, 69),
    )
)
}

@ResourceContentHash(hash = 1390928325)
internal val Res.string.permission_name_notifications: StringResource by lazy {
      StringResource(
    id = "string:permission_name_notifications", 
    key = "permission_name_notifications",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 388, 57),
    )
)
}

@ResourceContentHash(hash = -507290829)
internal val Res.string.permission_name_phone: StringResource by lazy {
      StringResource(
    id = "string:permission_name_phone", 
    key = "permission_name_phone",
    items = setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 446, 37),
    )
)
}

/**
 * The internal resource API marker means callers must opt in before they can invoke this
 * collector.
 */
@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  map.put("close", Res.string.close)
  map.put("confirm", Res.string.confirm)
  map.put("permission_name_bluetoothConnect", Res.string.permission_name_bluetoothConnect)
  map.put("permission_name_bluetoothScan", Res.string.permission_name_bluetoothScan)
  map.put("permission_name_camera", Res.string.permission_name_camera)
  map.put("permission_name_location", Res.string.permission_name_location)
  map.put("permission_name_microphone", Res.string.permission_name_microphone)
  map.put("permission_name_nearbyWifiDevices", Res.string.permission_name_nearbyWifiDevices)
  map.put("permission_name_notifications", Res.string.permission_name_notifications)
  map.put("permission_name_phone", Res.string.permission_name_phone)
}

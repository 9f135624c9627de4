package com.tellalio.android.argus.utils.azb_models

import com.tellalio.android.argus.utils.AZBObject

/** The remote settings of the education library: whether it is on and the URLs of its record endpoints. */
class AZBEduLibModel(hashMap: HashMap<String, Any?>) : AZBObject(hashMap) {
    val isEnabled: Boolean
        get() = hashMap["enabled"] == true
    val categoriesUrl: String?
        get() = hashMap["categories-url"] as? String
    val coursesUrl: String?
        get() = hashMap["courses-url"] as? String
    val articlesUrl: String?
        get() = hashMap["articles-url"] as? String
    val authorsUrl: String?
        get() = hashMap["authors-url"] as? String
    val tagsUrl: String?
        get() = hashMap["tags-url"] as? String
}

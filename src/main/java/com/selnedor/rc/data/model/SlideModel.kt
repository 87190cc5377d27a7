/*
 * Describes one slide by either an image URL or an Int image reference, with an optional title and
 * a center-crop flag; each constructor sets only the values it takes and leaves the others at
 * their defaults.
 */
package com.selnedor.rc.data.model

class SlideModel {
    var imageUrl: String? = null
    /**
     * Starts at 0 rather than null, so a slide built from a URL still reports imagePath 0.
     */
    var imagePath: Int? = 0
    var title: String? = null
    var centerCrop = false

    constructor(imageUrl: String) {
        this.imageUrl = imageUrl
    }

    constructor(imagePath: Int) {
        this.imagePath = imagePath
    }


    constructor(imageUrl: String, title: String?) {
        this.imageUrl = imageUrl
        this.title = title
    }

    constructor(imagePath: Int, title: String?) {
        this.imagePath = imagePath
        this.title = title
    }

    /**
     * A Boolean second argument selects this overload over the title one: SlideModel(url, true)
     * sets centerCrop and leaves title null.
     */
    constructor(imageUrl: String, isCenter: Boolean) {
        this.imageUrl = imageUrl
        centerCrop = isCenter
    }

    constructor(imagePath: Int, isCenter: Boolean) {
        this.imagePath = imagePath
        centerCrop = isCenter
    }

    constructor(imagePath: Int, title: String?, isCenter: Boolean) {
        this.imagePath = imagePath
        this.title = title
        centerCrop = isCenter
    }

    constructor(imageUrl: String, title: String?, isCenter: Boolean) {
        this.imageUrl = imageUrl
        this.title = title
        centerCrop = isCenter
    }
}

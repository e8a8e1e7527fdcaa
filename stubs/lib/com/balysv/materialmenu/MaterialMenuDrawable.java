// Stand-in for the material-menu library, which no registry here serves: the app only declares a
// field of this type.
package com.balysv.materialmenu;

public class MaterialMenuDrawable {
}

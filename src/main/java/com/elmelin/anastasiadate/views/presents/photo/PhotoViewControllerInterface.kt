/*
 * Contract the photo view needs from its controller, joining view-controller access with back
 * handling.
 */
package com.elmelin.anastasiadate.views.presents.photo

import com.welrotec.mdtlib.views.interfaces.ViewController
import com.welrotec.mdtlib.views.traits.BackHandler

interface PhotoViewControllerInterface : ViewController, BackHandler

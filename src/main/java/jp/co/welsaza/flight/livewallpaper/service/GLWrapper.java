/*
 * Hook that returns a GL to use in place of the given one.
 */
package jp.co.welsaza.flight.livewallpaper.service;

import javax.microedition.khronos.opengles.GL;

interface GLWrapper{
	GL wrap(GL gl);
}

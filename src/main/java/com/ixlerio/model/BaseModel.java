/*
 * Empty serializable base type that lets model subclasses such as MeasureData be serialized.
 */
package com.ixlerio.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

}

/*
 * Keeps values in a singly linked list, newest at the head. Add first removes any equal value, so
 * each value appears once, and re-adding an existing value moves it to the front. Equality uses
 * ==.
 */
package com.cleversolutions.basement

/**
 * The list of [T] unique values.
 */
open class ListenerList<in T> {
    class Node<T>(val value: T, var next: Node<T>?)

    var head: Node<@UnsafeVariance T>? = null
        private set

    fun add(value: @UnsafeVariance T) {
        // Removal stops at the first match, which suffices because entries stay unique.
        remove(value)
        head = Node(value, head)
    }

    fun remove(value: @UnsafeVariance T) {
        var parent: Node<T>? = null
        var cur = head
        while (cur != null) {
            if (cur.value == value) {
                if (parent == null) head = cur.next
                else parent.next = cur.next
                return
            }
            parent = cur
            cur = cur.next
        }
    }

    fun forEach(action: (@UnsafeVariance T) -> Unit) {
        var node = head
        while (node != null) {
            action(node.value)
            node = node.next
        }
    }
}

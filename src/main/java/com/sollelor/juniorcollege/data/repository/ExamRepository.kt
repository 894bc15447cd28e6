/*
 * Holds an ExamDao in a class that declares no members.
 */
package com.sollelor.juniorcollege.data.repository

import com.sollelor.juniorcollege.data.local.dao.ExamDao

class ExamRepository(private val examDao: ExamDao)
